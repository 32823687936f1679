/*
 * Builds the parameter bundle for a QQ image-and-text share and passes it to the Tencent instance
 * in MainApplication.mTencent, which must already be created before shareToQQ is called.
 */
package com.welvoza.zyysks.tool;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.welvoza.zyysks.MainApplication;

public class ShareTool {
    private static final String KEY_TYPE = "req_type";
    /**
     * Stored under req_type as given; the Tencent SDK decides what the value means.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_APP_NAME = "appName";

    /**
     * QQ 图文分享
     */
    public static void shareToQQ(Activity activity, String title, String summary, String url,
                                 String imageUrl, String appName, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_DEFAULT);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, url);
        params.putString(KEY_IMAGE_URL, imageUrl);
        params.putString(KEY_APP_NAME, appName);
        // The caller's listener is passed through unchanged, so the caller handles the completion,
        // error and cancel callbacks.
        MainApplication.mTencent.shareToQQ(activity, params, listener);
    }
}
