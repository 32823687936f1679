/*
 * Shows videodown_layout and does nothing else; it is opened from VideoActivity.
 */
package com.welvoza.zyysks;

import android.app.Activity;
import android.os.Bundle;

public class VideoDownActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videodown_layout);
    }
}
