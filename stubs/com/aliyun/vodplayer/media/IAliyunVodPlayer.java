// Stand-in for the video player SDK's IAliyunVodPlayer: only the listener types the app implements.
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String finalQuality);

        void onChangeQualityFail(int code, String msg);
    }
}
