/*
 * Calls the plugin's functions through TestHost the way the web page would and checks both direct
 * return values and the callback scripts sent back to the page. Callbacks have the form
 * hostBridge.callback(id, 1, payload, keep), where keep is true while more callbacks will follow.
 * A stub lesson API serves files from stubs/data, and a system property points the app at it. Push
 * registration, push storage, a video download and the window's screenshot flag are covered.
 */
package com.welvoza.zyysks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.LessonApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.DeviceApp.class)
public class PGPlugintestTest {

    /**
     * Serves the same stubs/data directory the download test compares against.
     */
    private final LessonApiServer api = new LessonApiServer(new File("stubs/data"));
    private final TestHost host = new TestHost();
    private final PGPlugintest feature = new PGPlugintest();

    @Before
    public void startApi() throws Exception {
        api.start();
        // Set before each test so any request the plugin makes goes to the stub server.
        System.setProperty("zyysks.api.root", api.getRootUrl());
    }

    @After
    public void stopApi() {
        api.stop();
        System.clearProperty("zyysks.api.root");
        // The feature can register itself on the default EventBus, which is shared across tests,
        // so it is unregistered if it was.
        if (EventBus.getDefault().isRegistered(feature)) EventBus.getDefault().unregister(feature);
    }

    @Test
    public void echoCallsJoinTheirArguments() throws Exception {
        // The second argument is itself a JSON string holding the array. The async form answers
        // through a callback script with the parts joined by "-".
        host.call(feature, "PluginTestFunctionArrayArgu", "[\"cb\",\"[\\\"a\\\",\\\"b\\\",\\\"c\\\",\\\"d\\\"]\"]");
        assertEquals("hostBridge.callback(\"cb\", 1, \"a-b-c-d\", false);", host.lastScript());
        assertEquals("{\"RetArgu1\":\"a\",\"RetArgu2\":\"b\",\"RetArgu3\":\"c\",\"RetArgu4\":\"d\"}",
                host.call(feature, "PluginTestFunctionSyncArrayArgu", "[[\"a\",\"b\",\"c\",\"d\"]]"));
        // Sync calls return their result as JSON text, so a plain string comes back quoted.
        assertEquals("\"a-b-c-d\"", host.call(feature, "PluginTestFunctionSync", "[\"a\",\"b\",\"c\",\"d\"]"));
    }

    @Test
    public void clientIdIsTheDeviceIdSavedAtStart() throws Exception {
        // Both ClientId and token are expected to equal the saved device id.
        assertEquals("{\"ClientId\":\"" + TestHost.DeviceApp.ANDROID_ID + "\",\"token\":\"" + TestHost.DeviceApp.ANDROID_ID
                + "\",\"PhoneStyle\":\"android\"}", host.call(feature, "GetClientId", "[]"));
    }

    @Test
    public void pushesAreStoredListedMovedAndReachTheRegisteredPage() throws Exception {
        host.call(feature, "RegPushCallback", "[\"onPush\",\"u42\"]");
        // The login request is sent in the background, so the looper is pumped up to 50 times 20
        // ms until the stub server has seen it.
        for (int i = 0; i < 50 && api.getRequests().isEmpty(); i++) TestHost.pump(20);
        assertEquals("[GET /app/v1/youzanLogin?userId=u42&deviceId=" + TestHost.DeviceApp.ANDROID_ID + "]", api.getRequests().toString());
        host.call(feature, "RegPushCallback", "[\"onPush\",\"u42\"]"); // the page registers again, and opens a purchase page
        host.call(feature, "buySuccess", "[\"cb9\",{\"url\":\"https://shop.test/order/5\"}]");

        // The broadcast is limited to the app's package, so only its own receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.welvoza.zyysks.PUSH_MESSAGE")
                .setPackage(host.page.getPackageName()).putExtra("title", "New lesson").putExtra("summary", "Lesson 3")
                .putExtra("extras", "{\"lid\":\"201\"}"));
        TestHost.pump(100);
        // GetPushList returns the list as a JSON string. Wrapping it in brackets and reading
        // element 0 unquotes it before parsing.
        JSONArray pending = new JSONArray(new JSONArray("[" + host.call(feature, "GetPushList", "[\"l\",{\"isDone\":\"0\"}]") + "]").getString(0));
        assertEquals(1, pending.length());
        JSONObject push = pending.getJSONObject(0);
        assertEquals("New lesson|Lesson 3|201", push.getString("title") + "|" + push.getString("summary") + "|" + push.getString("lid"));
        // The page registered under "onPush" gets the stored push as a quoted JSON string.
        assertEquals("hostBridge.callback(\"onPush\", 1, " + JSONObject.quote(push.toString()) + ", false);", host.lastScript());

        assertEquals("{\"upcount\":1,\"state\":\"succeed\"}",
                host.call(feature, "SetPushState", "[\"s\",{\"id\":" + push.getString("Id") + ",\"fulfill\":true}]"));
        assertEquals("\"[]\"", host.call(feature, "GetPushList", "[\"l\",{\"isDone\":\"0\"}]"));
        assertEquals(JSONObject.quote(pending.toString()), host.call(feature, "GetPushList", "[\"l\",{\"isDone\":\"1\"}]"));
    }

    @Test
    public void downVodeDownloadsTheVideoIntoDownloadsWithProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the download service available before the plugin starts the download.
        TestHost.downloadService(app);

        host.call(feature, "PluginDownVodeFunction",
                "[\"d\",{\"url\":\"" + api.getRootUrl() + "/media/video3001.mp4\",\"FileName\":\"v.mp4\"}]");
        // Pumps up to 100 times 50 ms until a success callback has been sent.
        for (int i = 0; i < 100 && !String.valueOf(host.lastScript()).contains("\"success\""); i++) TestHost.pump(50);
        // Files are saved in a "downloads" folder beside the app's external files directory.
        File saved = new File(app.getExternalFilesDir("").getParent(), "downloads/v.mp4");
        byte[] media = Files.readAllBytes(new File("stubs/data/media/video3001.mp4").toPath());
        assertArrayEquals(media, Files.readAllBytes(saved.toPath()));
        String end = "\"savePath\":" + JSONObject.quote(saved.getPath()) + "}";
        // The second script is a progress callback with keep true, and its total matches the size
        // of the stub file.
        assertTrue(host.scripts.get(1), host.scripts.get(1).matches(
                "hostBridge\\.callback\\(\"d\", 1, \\{\"status\":\"progress\",\"soFarBytes\":\\d+,\"totalBytes\":131072,.*, true\\);"));
        // The final callback carries the full size, the saved path and keep false.
        assertEquals("hostBridge.callback(\"d\", 1, {\"status\":\"success\",\"soFarBytes\":131072,\"totalBytes\":131072," + end
                + ", false);", host.lastScript());
    }

    @Test
    public void screenShotsAreBannedAndAllowedOnTheCallingWindow() throws Exception {
        host.call(feature, "banScreenShot", "[]");
        // Banning sets FLAG_SECURE on the calling page's window, and allowing clears it again.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
                host.page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        host.call(feature, "allowScreenShot", "[]");
        assertEquals(0, host.page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
