// Stand-in for the video player SDK's ScreenStatusController: only its listener type, which the
// app's PlayerReceiver calls on screen on and off.
package com.aliyun.vodplayerview.utils;

public final class ScreenStatusController {

    private ScreenStatusController() {
    }

    public interface ScreenStatusListener {
        void onScreenOn();

        void onScreenOff();
    }
}
