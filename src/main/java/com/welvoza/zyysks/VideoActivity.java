/*
 * Shows video_layout with one button whose click opens VideoDownActivity. On creation it logs and
 * toasts a fixed marker string, and a failure to start the next activity is shown as a toast
 * instead of ending the app.
 */
package com.welvoza.zyysks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class VideoActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("berbose","CCCCCCCCCCCCCCCCCCCCCCCCC");
        Toast.makeText(this,"CCCCCCCCCCCCCCCCCCCCCCCCC",Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);
        // The button with id abc is drawn with blue text and carries the only click handling here.
        Button button=(Button) findViewById(R.id.abc);
        button.setTextColor(Color.BLUE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoActivity.this,"开始打开窗口",Toast.LENGTH_LONG).show();

                try{
                    // The catch below shows the exception message in a toast so the screen stays
                    // open.
                    Intent intent=new Intent(VideoActivity.this,VideoDownActivity.class);
                    startActivity(intent);
                }catch (Exception E){
                    Toast.makeText(VideoActivity.this,E.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
