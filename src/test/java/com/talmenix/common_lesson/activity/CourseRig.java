package com.talmenix.common_lesson.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.liulishuo.filedownloader.FileDownloader;
import com.welvoza.zyysks.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.LessonApiServer;

/** The device and host around the course screens: API server, network type, download service, taps. */
public class CourseRig {
    public LessonApiServer api = new LessonApiServer(new File("stubs/data"));
    public final TestHost host = new TestHost();
    public final Application app = RuntimeEnvironment.getApplication();

    public CourseRig(boolean wifi) throws Exception {
        api.start();
        System.setProperty("zyysks.api.root", api.getRootUrl());
        network(wifi);
        TestHost.downloadService(app);
    }

    /** The active network: Wi-Fi or mobile. */
    public void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Calls the host feature and opens the screen it starts. */
    public <T extends Activity> ActivityController<T> open(Object feature, String method, String args, Class<T> type) throws Exception {
        host.call(feature, method, args);
        ActivityController<T> c = Robolectric.buildActivity(type, shadowOf(host.page).getNextStartedActivity()).setup();
        await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        TestHost.pump(200);
        return c;
    }

    /** Lets time pass until done holds (at most ms), as a person waits for the screen; returns done. */
    public static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 20) TestHost.pump(20);
        return done.getAsBoolean();
    }

    public void close(ActivityController<?>... screens) {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        api.stop();
        FileDownloader.getImpl().unBindService();
    }

    /** Child c of group g as the list shows it: its group tapped open, scrolled to. */
    public static View child(ExpandableListView lv, int g, int c) {
        if (!lv.isGroupExpanded(g)) tap(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        lv.setSelection(flat);
        ShadowLooper.idleMainLooper();
        return lv.getChildAt(flat - lv.getFirstVisiblePosition());
    }

    /** Taps the list row at this flat position (scrolled to). */
    public static void tap(ExpandableListView lv, int flat) {
        lv.setSelection(flat);
        ShadowLooper.idleMainLooper();
        lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, lv.getItemIdAtPosition(flat));
        ShadowLooper.idleMainLooper();
    }

    public static void tapChild(ExpandableListView lv, int g, int c) {
        child(lv, g, c);
        tap(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
    }

    /** Button i of the player's control bar: play, next, full/small, quality, more, lock. */
    public static Button bar(AliyunVodPlayerView player, int i) {
        ViewGroup bar = (ViewGroup) player.getChildAt(player.getChildCount() - 1);
        return (Button) ((LinearLayout) bar.getChildAt(1)).getChildAt(i);
    }

    public static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    public static String source(AliyunVodPlayerView player) {
        return player.getLocalSource().getSource();
    }

    public static boolean sameBytes(File a, File b) throws Exception {
        return Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }
}
