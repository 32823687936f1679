// Stand-in for the video player SDK's AliVcMediaPlayer: init only records the application
// context; it loads no native player and decodes no video.
package com.alivc.player;

import android.content.Context;

public class AliVcMediaPlayer {

    private static Context appContext;

    private AliVcMediaPlayer() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
