/*
 * Plays the network video at VIDEO_URL in an Aliyun player view with its control bar, autoplaying
 * it from the start. The static fields vid, Lastplaytime and VIDEO_URL must be set by whoever
 * launches this screen, because onCreate reads them directly. On the first frame the player seeks
 * once to Lastplaytime in milliseconds. onPause stores the current position through DbHelper under
 * vid, onRestart starts playback again, and onDestroy releases the player view.
 */
package com.welvoza.zyysks.httpVideo;

import android.app.Activity;
import android.os.Bundle;

import com.alivc.player.AliVcMediaPlayer;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.welvoza.zyysks.DbHelper;

/**
 * 播放网络视频 VIDEO_URL，从 Lastplaytime（毫秒）续播，暂停时把进度存入 DbHelper
 */
public class MainActivity extends Activity {
    /**
     * Static, so it is shared with the launching code; it is the key the pause position is saved
     * under.
     */
    public static int vid;
    public static int Lastplaytime;
    public static String VIDEO_URL;
    private AliyunVodPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AliVcMediaPlayer.init(getApplicationContext());
        playerView = new AliyunVodPlayerView(this);
        setContentView(playerView);
        playerView.addControlView();
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(VIDEO_URL);
        alsb.setTitle("");
        playerView.setLocalSource(alsb.build());
        playerView.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // 续播一次
                if (Lastplaytime > 0) {
                    playerView.seekTo(Lastplaytime);
                    // Reset after the seek, so this value causes the seek only once.
                    Lastplaytime = 0;
                }
            }
        });
        playerView.setAutoPlay(true);
        playerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before pause(). A position of 0 is not written, so nothing is saved
        // when playback never advanced.
        int position = playerView.getCurrentPosition();
        playerView.pause();
        if (position > 0) {
            new DbHelper(this).SetVoideChedule(vid, position);
        }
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
