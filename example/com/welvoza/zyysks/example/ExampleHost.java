package com.welvoza.zyysks.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmenix.websocket.WebSocketUrlConfig;
import com.welvoza.zyysks.TestHost;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChatServer;
import stubserver.LessonApiServer;

/**
 * Plays the hybrid host's part under Robolectric (the application is created first, so
 * MainApplication.onCreate runs). Reads the calls file named by -Dcalls, one line each:
 * "Feature method [JSON array]" calls com.welvoza.zyysks.Feature.method(IWebview, JSONArray) from a
 * thread of its own; "push {title, summary, extras}" delivers a push as the push service would;
 * "wait MS" lets time pass; "back" presses back on the activity last started. In a line "{root}"
 * stands for the lesson API server's root URL and "{downloads}" for the app's downloads folder.
 * Prints what each call returns, every script handed to the page, the class and texts of each
 * activity a call starts, and each toast shown. Calls run on a thread with a Looper, as on the host's
 * bridge thread. The device's ANDROID_ID comes from TestHost.DeviceApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.DeviceApp.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        LessonApiServer api = new LessonApiServer(new File("stubs/data"));
        api.start();
        System.setProperty("zyysks.api.root", api.getRootUrl());
        ChatServer chat = new ChatServer();
        chat.start();
        WebSocketUrlConfig.URL = chat.getUrl();
        // The device's part: mounted storage with free space, and FileDownloader's download service bound.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.downloadService(app);
        final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final IWebview webview = new IWebview() {
            public Activity getActivity() { return page; }
            public android.content.Context getContext() { return page; }
            public void evalJS(String script) { System.out.println("  page <- " + script); }
        };
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim().replace("{root}", api.getRootUrl())
                    .replace("{downloads}", app.getExternalFilesDir("").getParent() + "/downloads");
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            final String[] p = line.split(" ", 3);
            if (p[0].equals("wait")) {
                pump(Long.parseLong(p[1]));
            } else if (p[0].equals("back")) {
                back();
            } else if (p[0].equals("push")) {
                JSONObject push = new JSONObject(line.substring(5));
                Intent intent = new Intent("com.welvoza.zyysks.PUSH_MESSAGE").setPackage(page.getPackageName());
                for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, push.getString(key));
                }
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
                pump(100);
            } else {
                call(webview, p);
            }
        }
        api.stop();
        chat.stop();
    }

    private static void call(final IWebview webview, final String[] p) throws Exception {
        final Object feature = Class.forName("com.welvoza.zyysks." + p[0]).newInstance();
        Method found = null;
        for (Method m : feature.getClass().getMethods()) if (m.getName().equals(p[1])) found = m;
        final Method method = found;
        final Object[] result = new Object[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare(); // as the host's bridge thread, which has a Looper (features show toasts)
                try {
                    result[0] = method.getParameterTypes().length == 1 ? method.invoke(feature, webview)
                            : method.invoke(feature, webview, new JSONArray(p.length > 2 ? p[2] : "[]"));
                } catch (Exception e) {
                    result[0] = e.getCause() != null ? e.getCause() : e;
                }
            }
        });
        thread.start();
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            thread.join(10);
            toasts();
            // the system starts an activity while the call still runs (ShareToQQ waits for its screen)
            Intent started = shadowOf(webview.getActivity()).getNextStartedActivity();
            if (started != null) show(started);
        } while (thread.isAlive());
        pump(100);
        if (method.getReturnType() != void.class || result[0] != null) System.out.println("  returned: " + result[0]);
    }

    private static void show(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("  started: " + intent);
            return;
        }
        last = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        pump(1000);
        print("started", last.get());
    }

    private static ActivityController<? extends Activity> last;

    /** Presses back on the activity last started; one that finishes is paused, stopped and destroyed. */
    private static void back() throws Exception {
        last.get().onBackPressed();
        if (last.get().isFinishing()) last.pause().stop().destroy();
        pump(500);
        print("back on", last.get());
    }

    private static void print(String what, Activity activity) {
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("  " + what + " " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "")
                + ", shows:" + texts);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }


    /** Lets ms of real and looper time pass, so that server answers and timers come in. */
    private static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            toasts();
        }
    }

    private static int toastsPrinted;

    /** Prints a toast shown since the last look (by a call or by a screen that is up). */
    private static void toasts() {
        if (ShadowToast.shownToastCount() == toastsPrinted) return;
        toastsPrinted = ShadowToast.shownToastCount();
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }
}
