/*
 * Opens a live room. It reads the room id, user id, user name and rtmp stream URL from the
 * launching intent and hands them to a MediaPlayerView that fills the screen. The URL and autoplay
 * are set before reStart begins playback, and then the view's WebSocket is opened. Each lifecycle
 * callback is forwarded to the view, and the back key is offered to the view first.
 */
package com.welvoza.zyysks.videoActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alivc.player.AliVcMediaPlayer;
import com.talmenix.widget.MediaPlayerView.MediaPlayerView;

/**
 * 直播间：extras rtmp（流地址）、ChatId（聊天室 id，非数字时用 liveId）、userId、userName
 */
public class LiveActivity extends Activity {
    private MediaPlayerView mediaPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AliVcMediaPlayer.init(getApplicationContext());
        Intent intent = getIntent();
        int roomId;
        // ChatId is tried first. Integer.parseInt throws NumberFormatException for a non-numeric
        // or missing (null) value, so either case falls back to liveId. If liveId also fails, the
        // exception leaves onCreate.
        try {
            roomId = Integer.parseInt(intent.getStringExtra("ChatId"));
        } catch (NumberFormatException e) {
            roomId = Integer.parseInt(intent.getStringExtra("liveId"));
        }
        mediaPlayerView = new MediaPlayerView(this);
        setContentView(mediaPlayerView);
        mediaPlayerView.setRoomId(roomId);
        mediaPlayerView.setUserID(intent.getStringExtra("userId"));
        mediaPlayerView.setUserName(intent.getStringExtra("userName"));
        mediaPlayerView.setBackBtnLisitener(new MediaPlayerView.OnMediaPlayerBackBtnListener() {
            @Override
            public void onBackBtn() {
                finish();
            }
        });
        mediaPlayerView.setUrl(intent.getStringExtra("rtmp"));
        mediaPlayerView.setAutoPlay(true);
        mediaPlayerView.reStart();
        mediaPlayerView.openWebSocket();
    }

    @Override
    public void onBackPressed() {
        // The activity only closes when the view reports that it did not consume the back press.
        if (!mediaPlayerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayerView.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This is the same call onCreate uses to begin playback, so coming back from the
        // background plays again.
        mediaPlayerView.reStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaPlayerView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayerView.onDestroy();
    }
}
