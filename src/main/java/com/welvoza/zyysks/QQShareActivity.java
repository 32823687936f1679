/*
 * Runs a QQ share for a JSON message passed in the "msg" extra, shows a toast for the outcome and
 * finishes itself. The outcome is left in the static result field as one of the SUCCESS or FAIL
 * strings, set either by the share listener or by onRestart, which judges from how long the app
 * was away.
 */
package com.welvoza.zyysks;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.welvoza.zyysks.tool.ShareTool;

public class QQShareActivity extends Activity {


    /**
     * Both outcome strings are JSON text with msg and code, code 1 for success and -1 for failure.
     */
    public static final String SUCCESS = "{\"msg\":\"success\" , \"code\":1}";
    public static final String FAIL = "{\"msg\":\"fail\" , \"code\":-1}";
    /**
     * Static, so the last outcome outlives this activity and stays null until a share ends in some
     * way.
     */
    public static String result = null;
    /**
     * Set on each onPause and read by onRestart to measure time away.
     */
    long time = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String msgString = getIntent().getStringExtra("msg");
        JSONObject msg = JSONObject.parseObject(msgString);

        // The message must hold title, content and href; no image is passed, and the last text
        // argument is a fixed app name.
        ShareTool.shareToQQ(this, msg.getString("title"), msg.getString("content"),
                msg.getString("href"), null, "鸭题库考试", new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Toast.makeText(QQShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                        finish();
                        result = SUCCESS;
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Toast.makeText(QQShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                        finish();
                        result = FAIL;
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(QQShareActivity.this, "分享取消", Toast.LENGTH_LONG).show();
                        finish();
                        result = FAIL;
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
        time = System.currentTimeMillis();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart");
        // Returning after more than 3 seconds away is treated as a completed share
        if (System.currentTimeMillis() - time > 3000) {
            // Example: paused at 10000 ms and restarted at 14500 ms gives 4500, above 3000, so
            // SUCCESS; restarted at 12000 ms gives 2000, so FAIL.
            result = SUCCESS;
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
        } else {
            result = FAIL;
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
