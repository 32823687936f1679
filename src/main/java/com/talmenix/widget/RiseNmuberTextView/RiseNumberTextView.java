/*
 * Animates the view's text with a ValueAnimator from 0 up to a target. One of two withNumber
 * overloads picks the target, and the last one called decides between int and float display.
 * start() builds a new animator each time and drops the one before. The last frame sets the exact
 * target before the end listener runs.
 */
package com.talmenix.widget.RiseNmuberTextView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView that counts up from 0 to the number given by withNumber over the duration when
 * start() is called, then calls the end listener. Whole numbers show as integers, floats with
 * two decimals.
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

    public interface EndListener {
        void onEndFinish();
    }

    /**
     * intNumber is used when isInt is true, number when it is false; the other one is ignored.
     */
    private int intNumber;
    private float number;
    /**
     * With no withNumber call, start animates 0 to 0 and shows "0".
     */
    private boolean isInt = true;
    private long duration = 1000;
    private EndListener endListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void withNumber(int number) {
        this.intNumber = number;
        this.isInt = true;
    }

    @Override
    public void withNumber(float number) {
        this.number = number;
        this.isInt = false;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setOnEndListener(EndListener callback) {
        this.endListener = callback;
    }

    @Override
    public void start() {
        // Cancelling the running animator fires its cancel and end callbacks, and its canceled
        // flag keeps that end from showing its old target or calling the listener.
        if (animator != null) {
            animator.cancel();
        }
        animator = isInt ? ValueAnimator.ofInt(0, intNumber) : ValueAnimator.ofFloat(0f, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showValue((Number) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animator's listener has its own flag, so cancelling an earlier run does not
            // block the new one's end.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                // The final frame may stop short of the target, so the exact value is set here;
                // for example, withNumber(250) always ends showing "250".
                showValue(isInt ? (Number) intNumber : (Number) number);
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    private void showValue(Number value) {
        if (isInt) {
            setText(String.valueOf(value.intValue()));
        } else {
            // Two decimals with Locale.US, so 3.14159 shows as "3.14", never "3,14".
            setText(String.format(Locale.US, "%.2f", value.floatValue()));
        }
    }
}
