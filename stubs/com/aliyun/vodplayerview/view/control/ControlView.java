// Stand-in for the video player SDK's ControlView: only the listener types of its control bar
// (the bar itself is built by the AliyunVodPlayerView stand-in).
package com.aliyun.vodplayerview.view.control;

public final class ControlView {

    private ControlView() {
    }

    public interface OnShowMoreClickListener {
        void showMore();
    }

    public interface ControlViewStateListener {
        void show();

        void hide();
    }

    public interface OnShowVideoModelClickListener {
        void showVideoMore();
    }

    public interface OnScreenLockClickListener {
        void onClick();
    }
}
