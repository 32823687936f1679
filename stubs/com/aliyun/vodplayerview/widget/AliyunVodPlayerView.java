// Stand-in for the video player SDK's AliyunVodPlayerView: keeps the player's state (source and
// title, playing, a position clock, screen mode, a small control bar of plain buttons) and calls
// its listeners; it decodes no video.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.view.control.ControlView;

import java.util.ArrayList;
import java.util.List;

public class AliyunVodPlayerView extends RelativeLayout {

    /** The control bar hides itself this long after it was shown while playing. */
    private static final long CONTROL_HIDE_DELAY_MS = 5000;

    public interface NextOnclickListener {
        void next();
    }

    public interface ChangeScreenModeListener {
        void toFull();

        void toSmall();
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface PlayerStateChangeListener {
        void start();

        void pause();

        void stop();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PlayerStateChangeListener> stateListeners = new ArrayList<PlayerStateChangeListener>();
    private IAliyunVodPlayer.OnFirstFrameStartListener firstFrameListener;
    private IAliyunVodPlayer.OnChangeQualityListener changeQualityListener;
    private ChangeScreenModeListener screenModeListener;
    private NextOnclickListener nextListener;
    private OnSingleTapListener singleTapListener;
    private ControlView.OnShowMoreClickListener showMoreListener;
    private ControlView.ControlViewStateListener controlViewStateListener;
    private ControlView.OnShowVideoModelClickListener showVideoModelListener;
    private ControlView.OnScreenLockClickListener screenLockListener;

    private AliyunLocalSource localSource;
    private String coverUri;
    private boolean autoPlay;
    /** Whether the current source has shown its first frame (been started once). */
    private boolean firstFrameShown;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;
    private String currVideoModel;
    private boolean hideVideoModelButton;
    private boolean locked;

    // Position clock, read from other threads too, so guarded by this. While playing the position
    // is basePosition plus the SystemClock.elapsedRealtime() passed since anchorRealtime; paused,
    // it is basePosition.
    private boolean playing;
    private int basePosition;
    private long anchorRealtime;

    // Control bar, built by addControlView.
    private LinearLayout controlBar;
    private TextView titleView;
    private Button playButton;
    private Button nextButton;
    private Button screenModeButton;
    private Button qualityButton;
    private Button moreButton;
    private Button lockButton;

    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideControlView();
        }
    };

    public AliyunVodPlayerView(Context context) {
        super(context);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleTap();
            }
        });
    }

    // ---- source and playback ----

    public void setLocalSource(AliyunLocalSource source) {
        boolean wasPlaying;
        synchronized (this) {
            wasPlaying = playing;
            playing = false;
            basePosition = 0;
        }
        localSource = source;
        firstFrameShown = false;
        if (wasPlaying) {
            notifyStop();
        }
        updateControls();
        if (autoPlay) {
            start();
        }
    }

    /** With auto-play on, a source that has not been started yet starts now. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && localSource != null && !firstFrameShown) {
            start();
        }
    }

    public void setCoverUri(String uri) {
        coverUri = uri;
    }

    public void start() {
        if (localSource == null) {
            return;
        }
        synchronized (this) {
            if (playing) {
                return;
            }
            anchorRealtime = SystemClock.elapsedRealtime();
            playing = true;
        }
        updateControls();
        for (PlayerStateChangeListener l : new ArrayList<PlayerStateChangeListener>(stateListeners)) {
            l.start();
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (firstFrameListener != null) {
                firstFrameListener.onFirstFrameStart();
            }
        }
        scheduleControlHide();
    }

    public void pause() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            basePosition = positionNow();
            playing = false;
        }
        mainHandler.removeCallbacks(hideControlRunnable);
        updateControls();
        for (PlayerStateChangeListener l : new ArrayList<PlayerStateChangeListener>(stateListeners)) {
            l.pause();
        }
    }

    /** Stops playback and forgets the source; a new source must be set before start. */
    public void reset() {
        boolean hadSource = localSource != null;
        synchronized (this) {
            playing = false;
            basePosition = 0;
        }
        localSource = null;
        firstFrameShown = false;
        mainHandler.removeCallbacks(hideControlRunnable);
        updateControls();
        if (hadSource) {
            notifyStop();
        }
    }

    /** Nothing was suspended by the view itself, so playback stays as the host left it. */
    public void onResume() {
    }

    public void onDestroy() {
        reset();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Moves the clock to msec (milliseconds); while playing it runs on from there. */
    public void seekTo(int msec) {
        synchronized (this) {
            // Only the clock moves. No media is read, so no seek is bounded by a video's length,
            // and one past any end simply runs on from there, while the SDK's view seeks the media
            // itself.
            basePosition = Math.max(0, msec);
            anchorRealtime = SystemClock.elapsedRealtime();
        }
    }

    /** Position in milliseconds; safe to call from any thread. */
    public synchronized int getCurrentPosition() {
        return positionNow();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** The source last set, or null after reset; for tests. */
    public AliyunLocalSource getLocalSource() {
        return localSource;
    }

    private int positionNow() {
        if (!playing) {
            return basePosition;
        }
        long pos = basePosition + (SystemClock.elapsedRealtime() - anchorRealtime);
        return (int) Math.min(Integer.MAX_VALUE, pos);
    }

    private void notifyStop() {
        for (PlayerStateChangeListener l : new ArrayList<PlayerStateChangeListener>(stateListeners)) {
            l.stop();
        }
    }

    // ---- screen mode ----

    public AliyunScreenMode getScreenMode() {
        return screenMode;
    }

    public void changeScreenMode(AliyunScreenMode mode) {
        if (mode == null || mode == screenMode) {
            return;
        }
        screenMode = mode;
        updateControls();
        if (screenModeListener != null) {
            if (mode == AliyunScreenMode.Full) {
                screenModeListener.toFull();
            } else {
                screenModeListener.toSmall();
            }
        }
    }

    // ---- listeners ----

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
        firstFrameListener = listener;
    }

    /** Kept only: the stand-in switches no quality itself (the app does it by setting a new source). */
    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener listener) {
        changeQualityListener = listener;
    }

    public void setChangeScreenModeListener(ChangeScreenModeListener listener) {
        screenModeListener = listener;
    }

    public void setNextOnclickListener(NextOnclickListener listener) {
        nextListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void addPlayerStateChangeListener(PlayerStateChangeListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public void setOnShowMoreClickListener(ControlView.OnShowMoreClickListener listener) {
        showMoreListener = listener;
    }

    public void setControlViewStateListener(ControlView.ControlViewStateListener listener) {
        controlViewStateListener = listener;
    }

    public void setOnShowVideoModelClickListener(ControlView.OnShowVideoModelClickListener listener) {
        showVideoModelListener = listener;
    }

    public void setOnScreenLockClickListener(ControlView.OnScreenLockClickListener listener) {
        screenLockListener = listener;
    }

    // ---- control bar ----

    /** Adds the control bar (title and buttons) at the bottom of the view, once. */
    public void addControlView() {
        if (controlBar != null) {
            return;
        }
        Context context = getContext();
        controlBar = new LinearLayout(context);
        controlBar.setOrientation(LinearLayout.VERTICAL);
        controlBar.setBackgroundColor(0x80000000);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        controlBar.addView(titleView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.addView(buttons);

        playButton = addButton(buttons, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        nextButton = addButton(buttons, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextListener != null) {
                    nextListener.next();
                }
            }
        });
        nextButton.setText("Next");
        screenModeButton = addButton(buttons, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreenMode(screenMode == AliyunScreenMode.Full ? AliyunScreenMode.Small : AliyunScreenMode.Full);
            }
        });
        qualityButton = addButton(buttons, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showVideoModelListener != null) {
                    showVideoModelListener.showVideoMore();
                }
            }
        });
        moreButton = addButton(buttons, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showMoreListener != null) {
                    showMoreListener.showMore();
                }
            }
        });
        moreButton.setText("More");
        lockButton = addButton(buttons, new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                updateControls();
                if (screenLockListener != null) {
                    screenLockListener.onClick();
                }
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(controlBar, lp);
        updateControls();
    }

    private Button addButton(LinearLayout parent, OnClickListener listener) {
        Button b = new Button(getContext());
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setOnClickListener(listener);
        parent.addView(b, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return b;
    }

    public void setHideVideoModelButton(boolean hide) {
        hideVideoModelButton = hide;
        updateControls();
    }

    /** Shows the quality's name on the quality button. */
    public void setCurrVideoModel(String name) {
        currVideoModel = name;
        updateControls();
    }

    public void showControlView() {
        if (controlBar == null) {
            return;
        }
        controlBar.setVisibility(VISIBLE);
        if (controlViewStateListener != null) {
            controlViewStateListener.show();
        }
        scheduleControlHide();
    }

    private void hideControlView() {
        mainHandler.removeCallbacks(hideControlRunnable);
        if (controlBar == null || controlBar.getVisibility() != VISIBLE) {
            return;
        }
        controlBar.setVisibility(GONE);
        if (controlViewStateListener != null) {
            controlViewStateListener.hide();
        }
    }

    private void scheduleControlHide() {
        mainHandler.removeCallbacks(hideControlRunnable);
        if (controlBar != null && isPlaying()) {
            mainHandler.postDelayed(hideControlRunnable, CONTROL_HIDE_DELAY_MS);
        }
    }

    private void onSingleTap() {
        if (singleTapListener != null) {
            singleTapListener.onSingleTap();
        }
        if (controlBar != null) {
            if (controlBar.getVisibility() == VISIBLE) {
                hideControlView();
            } else {
                showControlView();
            }
        }
    }

    private void updateControls() {
        if (controlBar == null) {
            return;
        }
        titleView.setText(localSource != null && localSource.getTitle() != null ? localSource.getTitle() : "");
        playButton.setText(isPlaying() ? "Pause" : "Play");
        screenModeButton.setText(screenMode == AliyunScreenMode.Full ? "Small" : "Full");
        qualityButton.setText(currVideoModel != null ? currVideoModel : "Quality");
        lockButton.setText(locked ? "Unlock" : "Lock");
        int others = locked ? GONE : VISIBLE;
        playButton.setVisibility(others);
        nextButton.setVisibility(others);
        screenModeButton.setVisibility(others);
        moreButton.setVisibility(others);
        qualityButton.setVisibility(locked || hideVideoModelButton ? GONE : VISIBLE);
    }
}
