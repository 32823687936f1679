package com.welvoza.zyysks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import io.dcloud.common.DHInterface.IWebview;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The hybrid host's part in tests: a page activity, the scripts handed to it, calls from a thread of their own. */
public class TestHost implements IWebview {

    /** The device gives the app an ANDROID_ID before MainApplication.onCreate runs (Robolectric has none). */
    public static class DeviceApp extends MainApplication {
        public static final String ANDROID_ID = "a1b2c3d4e5f60718";

        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
            super.onCreate();
        }
    }

    public final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<String> scripts = new CopyOnWriteArrayList<>();

    @Override public Activity getActivity() { return page; }
    @Override public Context getContext() { return page; }
    @Override public void evalJS(String script) { scripts.add(script); }

    public String lastScript() {
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /** Calls feature.method(this, args) from another thread, as the host's bridge does, running the main looper meanwhile. */
    public Object call(final Object feature, String method, final String args) throws Exception {
        Method found = null;
        for (Method m : feature.getClass().getMethods()) if (m.getName().equals(method)) found = m;
        final Method m = found;
        final Object[] result = new Object[2];
        Thread thread = new Thread(() -> {
            Looper.prepare(); // the host's bridge thread has a Looper, so features may show toasts
            try {
                result[0] = m.getParameterTypes().length == 1 ? m.invoke(feature, this) : m.invoke(feature, this, new JSONArray(args));
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        thread.start();
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            thread.join(10);
        }
        ShadowLooper.idleMainLooper();
        if (result[1] != null) throw new AssertionError(result[1]);
        return result[0];
    }

    /**
     * The device's part for FileDownloader: Robolectric reports 0 free bytes and binds services to nothing, so give
     * the storage room and bind the download service in this process. Service and app share one message flow
     * here, so it must end at the app's side (the library sets that once a JVM, and each new service takes it over).
     */
    public static void downloadService(Application app) {
        ShadowStatFs.registerStats(app.getExternalFilesDir("").getParentFile(), 100000, 50000, 50000);
        FileDownloadService svc = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), svc.onBind(null));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Lets ms of real and looper time pass, so that server answers, downloads and timers come in. */
    public static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
