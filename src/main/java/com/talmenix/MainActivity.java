/*
 * Sets up the launch screen. When the device is already in landscape at creation, it hides the
 * status bar with the fullscreen system UI flag. It then initializes the media player library with
 * the application context and inflates the main layout.
 */
package com.talmenix;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alivc.player.AliVcMediaPlayer;
import com.welvoza.zyysks.R;

public class MainActivity extends Activity {

    // 在云点播控制台申请的AccessKeyID及其对应的AccessKeySecret。
     private final  String accessKeyID = "YOUR_ACCESS_KEY_ID";
     private final  String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
     private final  String businessId = "talmenix";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        AliVcMediaPlayer.init(getApplicationContext());
        setContentView(R.layout.activity_main);

    }

}
