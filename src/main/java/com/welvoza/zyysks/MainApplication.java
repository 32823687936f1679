/*
 * Application class that starts the app's SDKs and holds process-wide state. onCreate stores the
 * instance in a static field, then records the device ID and starts the downloader, Bugtags and
 * the Tencent SDK. The static getters and setters read and write two IWebview references and two
 * JSONArrays on that instance so that components can share them. Each getter returns null until
 * its setter has been called. All of them throw a NullPointerException if called before onCreate
 * has set the instance.
 */
package com.welvoza.zyysks;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bugtags.library.Bugtags;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.tauth.Tencent;
import com.talmenix.common_lesson.utile.CommonUtils;
import com.talmenix.util.SPUtil;
import com.talmenix.util.Util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

public class MainApplication extends MultiDexApplication {
    private static final String TAG = "Init";
    public JSONArray jsonArray;
    public JSONArray youzanJsonArray;
    public IWebview iWebview;
    public IWebview youzanWebview;
    /**
     * Null until onCreate assigns it.
     */
    private static MainApplication instance;
    private static final String bugtagsKey = "YOUR_BUGTAGS_APP_KEY";
    /**
     * Created in onCreate and shared statically for the rest of the process.
     */
    public static Tencent mTencent;
    public String deviceid;
    private static final String youzanClient_id = "YOUR_YOUZAN_CLIENT_ID";
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.closeAndroidPDialog();
        instance = this;
        initCloundChannel(this);
        // 下载组件初始化
        FileDownloader.setupOnApplicationOnCreate(this);
        // bugtags 初始化
        Bugtags.start(bugtagsKey, this, 0);
        //获取QQ TENCENT对象
        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
        //去除公开文件的Uri Exposure Exception
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy is built from a fresh builder with no detections set, and it replaces the VM
        // policy in effect.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // MultiDex.install loads the secondary dex files. attachBaseContext runs before onCreate,
        // so classes in those files are available to onCreate.
        super.attachBaseContext(newBase);
        // 分dex
        MultiDex.install(newBase);
    }

    /**
     * Reads the device ID into deviceid and saves it through SPUtil under the store "saveDeviceId"
     * with the key "deviceId".
     */
    private void initCloundChannel(Context applicationContext) {
        deviceid = Util.getDeviceID(applicationContext);
        new SPUtil(applicationContext, "saveDeviceId").putString("deviceId", deviceid);
    }

    public static IWebview getiWebview() {
        return MainApplication.getInstance().iWebview;
    }

    public static void setiWebview(IWebview pWebview) {
        MainApplication.getInstance().iWebview = pWebview;
    }

    public static JSONArray getJsonArray() {
        return MainApplication.getInstance().jsonArray;
    }

    public static void setJsonArray(JSONArray jArray) {
        MainApplication.getInstance().jsonArray = jArray;
    }

    public static IWebview getYouzanWebview() {
        return MainApplication.getInstance().youzanWebview;
    }

    public static void setYouzanWebview(IWebview pWebview) {
        MainApplication.getInstance().youzanWebview = pWebview;
    }

    public static JSONArray getYouzanJsonArray() {
        return MainApplication.getInstance().youzanJsonArray;
    }

    public static void setYouzanJsonArray(JSONArray jArray) {
        MainApplication.getInstance().youzanJsonArray = jArray;
    }
}
