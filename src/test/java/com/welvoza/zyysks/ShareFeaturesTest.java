/*
 * Tests PGPlugintest's QQ share, WeChat detection, mini-program jump, WeChat sign-in and purchase
 * page. ShareToQQ and toWxLogin block their caller until an activity answers, so callWhile runs
 * them on a worker thread. Meanwhile it pumps the main looper and hands each activity the page
 * starts to a handler, which plays the other app's part. WeChat is made to look installed with a
 * package carrying the SDK's expected signature and a content provider that records the SDK's
 * queries. The purchase test unregisters the feature from the process-wide EventBus when it ends.
 */
package com.welvoza.zyysks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welvoza.zyysks.wxapi.WXEntryActivity;
import com.welvoza.zyysks.wxapi.WXPayEntryActivity;
import com.welvoza.zyysks.youzan.YouzanPageActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareFeaturesTest {

    /** WeChat's content provider: records the queries the SDK makes of it. */
    public static class WeChatProvider extends ContentProvider {
        static final List<String> queries = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each query is recorded as the URI path followed by its selection arguments.
            // Returning null gives the SDK no cursor.
            queries.add(uri.getPath() + " " + Arrays.toString(args));
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final TestHost host = new TestHost();
    private final PGPlugintest feature = new PGPlugintest();

    /** Runs call on another thread, as the host does, and each time the page starts an activity, hands it to started. */
    private Object callWhile(Callable<Object> call, StartedHandler started) throws Exception {
        // A lambda cannot assign a local, so a one-element array carries the result out. A thrown
        // Exception is returned as the result rather than rethrown.
        final Object[] result = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                result[0] = e;
            }
        });
        thread.start();
        // Each pass idles the main looper for 10 ms, hands over any newly started activity, and
        // waits up to 10 ms for the worker. The loop ends only when the call returns. An exception
        // from the handler leaves callWhile while the worker may still be running.
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(host.page).getNextStartedActivity();
            if (intent != null) started.handle(intent, thread);
            thread.join(10);
        }
        return result[0];
    }

    /**
     * The handler receives the calling thread so it can wait until that thread blocks.
     */
    interface StartedHandler {
        void handle(Intent intent, Thread caller) throws Exception;
    }

    @Test
    public void shareToQqReturnsTheResultTheShareActivitySet() throws Exception {
        // A one-element array lets the handler lambda hand back the activity it built.
        final QQShareActivity[] share = new QQShareActivity[1];
        long start = System.currentTimeMillis();
        // The started intent is turned into a QQShareActivity and run through setup, and that
        // activity decides the call's answer.
        Object result = callWhile(() -> feature.ShareToQQ(host, new JSONArray("[{\"title\":\"Lesson\",\"content\":\"Watch\",\"href\":\"https://x.test/1\"}]")),
                (intent, caller) -> share[0] = Robolectric.buildActivity(QQShareActivity.class, intent).setup().get());
        // The call must return within 10 seconds of starting.
        assertTrue(System.currentTimeMillis() - start < 10000);
        // The result is a JSON string literal whose content is itself escaped JSON carrying msg
        // "fail" and code -1.
        assertEquals("\"{\\\"msg\\\":\\\"fail\\\" , \\\"code\\\":-1}\"", result);
        assertTrue(share[0].isFinishing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatMiniProgramAndSignInGoThroughTheSdk() throws Exception {
        // With null args, TestHost invokes one-parameter methods with only the host. No WeChat
        // package exists yet, so the answer is false.
        assertEquals(false, host.call(feature, "isWXAppInstalled", null));
        // Reads the signature the SDK checks against through reflection, so the fake package
        // passes the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The SDK talks to WeChat through this provider authority, so the recorded queries show
        // what it sent.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        assertEquals(true, host.call(feature, "isWXAppInstalled", null));

        host.call(feature, "jumpToMini", "[\"cb1\",{\"url\":\"pages/live/index?id=7\"}]");
        // One query reached the provider: the mini-program launch, carrying app id, user name, the
        // page path from the url field, 0 and an empty string.
        assertEquals(Arrays.asList("/launchWXMiniprogram [YOUR_WX_AUTH_APP_ID, YOUR_WX_MINI_USERNAME, pages/live/index?id=7, 0, ]"),
                WeChatProvider.queries);

        final List<String> asked = new ArrayList<>();
        // The handler plays WeChat. It reads the SendAuth request from the started intent and
        // records the target class, scope and state.
        Object result = callWhile(() -> feature.toWxLogin(host, new JSONArray("[{\"access_token\":\"t1\"}]")), (intent, caller) -> {
            SendAuth.Req req = new SendAuth.Req(intent.getExtras());
            asked.add(intent.getComponent().getClassName() + " " + req.scope + " " + req.state);
            while (caller.getState() != Thread.State.TIMED_WAITING) Thread.sleep(10);
            // The response echoes the request's state. The token key marks the bundle as a message
            // from WeChat.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "wx-code-1";
            resp.state = req.state;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
            args.targetClassName = WXEntryActivity.class.getName();
            args.content = "weixin://sendresp?appid=YOUR_WX_AUTH_APP_ID";
            args.bundle = answer;
            // Overriding the package name makes the message appear to come from com.tencent.mm.
            MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override public String getPackageName() { return "com.tencent.mm"; }
            }, args);
            Intent toApp = shadowOf(host.page).getNextStartedActivity();
            // WXEntryActivity takes the response and finishes itself.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, toApp).setup().get().isFinishing());
        });
        // Exactly one sign-in request was made, with scope snsapi_userinfo and state
        // yatiku_wx_login.
        assertEquals(Arrays.asList("com.tencent.mm.plugin.base.stub.WXEntryActivity snsapi_userinfo yatiku_wx_login"), asked);
        // The sign-in result carries the code, an errCode of 0 and the state.
        assertEquals("{\"code\":\"wx-code-1\",\"errCode\":0,\"state\":\"yatiku_wx_login\"}", result);

        // WXPayEntryActivity started without an intent stays open.
        assertFalse(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void buySuccessOpensPurchasePageWhoseLoadReachesItsCallback() throws Exception {
        host.call(feature, "buySuccess", "[\"cb9\",{\"url\":\"https://shop.test/order/5\"}]");
        try {
            // Setting up the purchase page loads it. The load sends a "refresh" callback to cb9
            // carrying the order url.
            Robolectric.buildActivity(YouzanPageActivity.class, shadowOf(host.page).getNextStartedActivity()).setup();
            assertEquals("hostBridge.callback(\"cb9\", 1, \"{\\\"data\\\":\\\"https://shop.test/order/5\\\",\\\"type\\\":\\\"refresh\\\"}\", false);",
                    host.lastScript());
        } finally {
            // The default EventBus is process-wide, so unregistering keeps the feature's
            // subscription from reaching later tests.
            EventBus.getDefault().unregister(feature);
        }
    }
}
