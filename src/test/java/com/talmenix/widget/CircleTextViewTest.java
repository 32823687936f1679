/*
 * Checks what the ring-and-text view paints by running a real measure, layout and draw at 100 by
 * 100 pixels on a Canvas subclass that records each drawCircle and drawText call as a string. One
 * test builds the view from layout attributes and the other builds it in code with only its text
 * set. Both compare the recorded list, so the order of the two calls is checked as well as their
 * values.
 */
package com.talmenix.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvoza.zyysks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleTextViewTest {

    @Test
    public void drawsRingAndTextFromLayoutAttributes() {
        // Sizes are given in px so they reach the paint unscaled. The expected radius 46.0 equals
        // the 50 centre minus half of the 8 px ring width.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "7")
                .addAttribute(R.attr.text_color, "#ff0000")
                .addAttribute(R.attr.text_size, "20px")
                .addAttribute(R.attr.lineColor, "#00ff00")
                .addAttribute(R.attr.roundWidth, "8px")
                .build();
        CircleTextView view = new CircleTextView(RuntimeEnvironment.getApplication(), attrs);
        // Colours come back from Paint.getColor with full alpha, so "#00ff00" is expected as
        // ff00ff00.
        assertEquals(Arrays.asList("circle 50.0,50.0 r46.0 ff00ff00 w8.0 STROKE", "text 7 ffff0000 s20.0"), drawn(view));
    }

    @Test
    public void viewMadeInCodeDrawsWithTheDefaults() {
        CircleTextView view = new CircleTextView(RuntimeEnvironment.getApplication());
        view.setText("7");
        // With no attributes the expected values are a black ring 16 wide, white text of size 16
        // and radius 42.0, which is again 50 minus half the width.
        assertEquals(Arrays.asList("circle 50.0,50.0 r42.0 ff000000 w16.0 STROKE", "text 7 ffffffff s16.0"), drawn(view));
    }

    /** Lays the view out at 100 x 100 and returns what it draws. */
    private static List<String> drawn(CircleTextView view) {
        // Both specs are EXACTLY 100, so the view's own size preferences play no part and the
        // centre is always 50,50.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        final List<String> drawn = new ArrayList<>();
        // Only drawCircle and drawText are overridden. Any other drawing the view does still
        // paints into the bitmap and goes unrecorded.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.add("circle " + cx + "," + cy + " r" + radius + " " + Integer.toHexString(paint.getColor())
                        + " w" + paint.getStrokeWidth() + " " + paint.getStyle());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add("text " + text + " " + Integer.toHexString(paint.getColor()) + " s" + paint.getTextSize());
            }
        });
        return drawn;
    }
}
