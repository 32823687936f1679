/*
 * Plays a local video file in an Aliyun player view with its control bar, titled with the given
 * file name. The path comes from the FileName extra. Playback pauses in onPause, starts again in
 * onRestart, and the player is released in onDestroy.
 */
package com.welvoza.zyysks.videoActivity;

import android.app.Activity;
import android.os.Bundle;

import com.alivc.player.AliVcMediaPlayer;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;

/**
 * 播放本地视频：extra "FileName" 为文件路径，非绝对路径时取应用 downloads 目录下的文件
 */
public class MainActivity extends Activity {
    private AliyunVodPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AliVcMediaPlayer.init(getApplicationContext());
        String fileName = getIntent().getStringExtra("FileName");
        // A name that starts with "/" is used as given. Otherwise a name such as "a.mp4" becomes
        // the parent of the app's external files directory plus "/downloads/a.mp4". If the extra
        // is missing, fileName is null and startsWith throws.
        String path = fileName.startsWith("/") ? fileName
                : getExternalFilesDir("").getParent() + "/downloads/" + fileName;
        playerView = new AliyunVodPlayerView(this);
        setContentView(playerView);
        playerView.addControlView();
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(path);
        alsb.setTitle(fileName);
        playerView.setLocalSource(alsb.build());
        playerView.setAutoPlay(true);
        playerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playerView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.onDestroy();
    }
}
