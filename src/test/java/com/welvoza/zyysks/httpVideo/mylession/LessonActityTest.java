/*
 * Tests LessonActity as opened by PluginTool.Onlinelession, using CourseRig to provide a stub
 * lesson server (rig.api), the open and close steps, and view helpers. The rig's flag sets the
 * network as Wi-Fi or not, which decides whether a download first asks for confirmation. Lesson
 * rows are reached by group and child index; the row at group 0, child 1 is lesson 2002. The tests
 * cover the lesson list and next button, saving and resuming the play position, and downloads
 * through pause, resume, cut-off, encryption, local play and deletion. They also cover an empty
 * course, a failed load with retry, a missing download and resuming after pause.
 */
package com.welvoza.zyysks.httpVideo.mylession;

import static com.talmenix.common_lesson.activity.CourseRig.await;
import static com.talmenix.common_lesson.activity.CourseRig.bar;
import static com.talmenix.common_lesson.activity.CourseRig.click;
import static com.talmenix.common_lesson.activity.CourseRig.source;
import static com.talmenix.common_lesson.activity.CourseRig.tapChild;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.talmenix.common_lesson.activity.CourseRig;
import com.talmenix.common_lesson.activity.DownManageActivity;
import com.talmenix.common_lesson.utile.FileService;
import com.welvoza.zyysks.DbHelper;
import com.welvoza.zyysks.PluginTool;
import com.welvoza.zyysks.R;
import com.welvoza.zyysks.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LessonApiServer;

/** The older course screen, opened by PluginTool.Onlinelession. */
@RunWith(RobolectricTestRunner.class)
public class LessonActityTest {
    /**
     * Opens the screen for uid 7 and the given course id through PluginTool, with "cb" as the
     * callback id.
     */
    static ActivityController<LessonActity> open(CourseRig rig, int course) throws Exception {
        return rig.open(new PluginTool(), "Onlinelession", "[\"cb\",{\"uid\":7,\"vid\":" + course + "}]", LessonActity.class);
    }

    /** Taps the download button of lesson 2's row, confirms the off-Wi-Fi question when it is asked, and waits until the row shows progress. */
    private static void startDownload(ExpandableListView lessons) throws Exception {
        View row = CourseRig.child(lessons, 0, 1);
        TextView progress = (TextView) row.findViewById(R.id.progress_tv);
        click(row.findViewById(R.id.lesson_item_downloadsize));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A confirmation dialog appears only off Wi-Fi, so it is confirmed only when one is
        // showing.
        if (confirm != null) click(confirm.findViewById(R.id.btn_sure));
        // The pattern matches 1% to 99% but not 0% or 100%; "5%" passes and "100%" does not. So
        // the wait ends once the download has begun but before it is done.
        assertTrue(await(() -> progress.getText().toString().matches("[1-9][0-9]?%"), 5000));
    }

    @Test
    public void offWifiDownloadAsksListPlaysStepsSavesSendsResumesMenuInFullScreen() throws Exception {
        CourseRig rig = new CourseRig(false);
        ActivityController<LessonActity> c = open(rig, 201);
        LessonActity a = c.get();
        AliyunVodPlayerView player = (AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView);
        ExpandableListView lessons = (ExpandableListView) a.findViewById(R.id.lessonview_id);
        String media = rig.api.getRootUrl() + "/media/";
        // Course 201 lists two units, and the player starts on its first lesson, 2001.
        assertEquals(2, lessons.getExpandableListAdapter().getGroupCount());
        assertEquals(media + "lesson2001.mp4", source(player));
        // Off Wi-Fi, the download button first asks whether to go on; cancelling closes the
        // question.
        click(CourseRig.child(lessons, 0, 1).findViewById(R.id.lesson_item_downloadsize));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为非wifi网络环境，确认是否继续下载？", ((TextView) confirm.findViewById(R.id.activity_lesson_alerttv)).getText().toString());
        click(confirm.findViewById(R.id.btn_cancle));
        assertFalse(confirm.isShowing());
        // Group 1, child 0 is played, and one "next" tap moves to lesson 2004. A second tap at the
        // end shows the last-video toast.
        tapChild(lessons, 1, 0);
        click(bar(player, 1));
        assertEquals("第4讲 复习", player.getLocalSource().getTitle());
        click(bar(player, 1));
        assertEquals("已经是最后一个视频了", ShadowToast.getTextOfLatestToast());

        // Waits up to 20 seconds for the progress log request for lesson 2004.
        assertTrue(await(() -> rig.api.getRequests().toString().contains("/app/v1/updateVideoLog?uid=7&vid=2004&seconds="), 20000));
        // Destroying the screen and pumping lets the position for lesson 2004 reach DbHelper.
        c.pause().stop().destroy();
        TestHost.pump(300);
        int saved = new DbHelper(a).GetVoideChedule(2004);
        assertTrue(saved > 0);

        // Reopening the course resumes lesson 2004 with a toast naming unit and lesson, at no
        // earlier than the saved position.
        ActivityController<LessonActity> c2 = open(rig, 201);
        player = (AliyunVodPlayerView) c2.get().findViewById(R.id.aliyunVodPlayerView);
        assertTrue(ShadowToast.showedToast("继续播放：第二单元 : 第4讲 复习"));
        assertEquals(media + "lesson2004.mp4", source(player));
        assertTrue(player.getCurrentPosition() >= saved);
        // Bar button 2 goes full screen and button 4 opens the lesson menu. Choosing lesson 2002
        // there plays it and hides the menu.
        click(bar(player, 2));
        click(bar(player, 4));
        ExpandableListView menu = (ExpandableListView) c2.get().findViewById(R.id.lessonview_menu_id);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tapChild(menu, 0, 1);
        assertEquals(media + "lesson2002.mp4", source(player));
        assertEquals(View.GONE, menu.getVisibility());
        rig.close(c2);
    }

    @Test
    public void onWifiDownloadStartsPausesResumesEncryptsPlaysLocallyAndIsDeletedForGood() throws Exception {
        CourseRig rig = new CourseRig(true);
        // Media is served at 1500 bytes a second, so the download lasts long enough to pause it
        // midway.
        rig.api.setMediaBytesPerSecond(1500);
        ActivityController<LessonActity> c = open(rig, 201);
        LessonActity a = c.get();
        AliyunVodPlayerView player = (AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView);
        ExpandableListView lessons = (ExpandableListView) a.findViewById(R.id.lessonview_id);
        View row = CourseRig.child(lessons, 0, 1);
        TextView progress = (TextView) row.findViewById(R.id.progress_tv);
        File file = new File(a.getExternalFilesDir("").getParent() + "/downloads/lesson2002.mp4");
        // This is the file the stub server sends, used to compare bytes with the download.
        File served = new File("stubs/data/media/lesson2002.mp4");
        FileService files = new FileService(a);

        startDownload(lessons);
        // On Wi-Fi, no confirmation dialog was asked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second tap pauses the download. After 600 ms, the progress text must stay unchanged
        // for another 800 ms.
        click(row.findViewById(R.id.lesson_item_downloadsize));
        TestHost.pump(600);
        String paused = progress.getText().toString();
        TestHost.pump(800);
        assertEquals(paused, progress.getText().toString());
        // The third tap resumes the download.
        click(row.findViewById(R.id.lesson_item_downloadsize));
        // Waits until the key stored for the file is longer than 20 characters, which marks
        // encryption as done.
        assertTrue(await(() -> new DbHelper(a).GetVoideKey("lesson2002.mp4").length() > 20, 10000));
        // The resumed request asked for a range from a nonzero offset, so the download went on
        // instead of starting over.
        assertTrue(rig.api.getRequests().toString().matches(".*lesson2002.mp4 \\[Range: bytes=[1-9][0-9]*-\\].*"));
        assertEquals("2002", files.getDownList().get(0).getId());
        // On disk the file differs from the served bytes. Playing it makes the player use the file
        // path, and afterwards the bytes match the served file again.
        assertFalse(CourseRig.sameBytes(served, file));
        tapChild(lessons, 0, 1);
        assertEquals(file.getPath(), source(player));
        assertTrue(CourseRig.sameBytes(served, file));

        // In the manage screen the test selects all, deletes and confirms, which removes the file,
        // its records and every list row.
        click(a.findViewById(R.id.manage_btn));
        ActivityController<DownManageActivity> m = Robolectric.buildActivity(DownManageActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        click(m.get().findViewById(R.id.btn_delall));
        click(m.get().findViewById(R.id.btn_del));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure));
        assertFalse(file.exists());
        assertEquals(0, files.getAllData("201").size());
        assertEquals(0, ((RecyclerView) m.get().findViewById(R.id.list_manage)).getAdapter().getItemCount());
        m.pause().stop().destroy();
        // Playing another lesson after deletion does not bring the file back.
        tapChild(lessons, 1, 0);
        assertFalse(file.exists());
        rig.close(c);
    }

    @Test
    public void offWifiResumingADownloadPausedInItsDownloadingRowAsksAgain() throws Exception {
        CourseRig rig = new CourseRig(false);
        rig.api.setMediaBytesPerSecond(1500);
        ActivityController<LessonActity> c = open(rig, 201);
        ExpandableListView lessons = (ExpandableListView) c.get().findViewById(R.id.lessonview_id);
        startDownload(lessons);
        // After the download has started, the button is tapped once to pause it and, after 300 ms,
        // again to resume. Resuming off Wi-Fi must ask again.
        CourseRig.child(lessons, 1, 0);
        View button = CourseRig.child(lessons, 0, 1).findViewById(R.id.lesson_item_downloadsize);
        click(button);
        TestHost.pump(300);
        click(button);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        click(again.findViewById(R.id.btn_cancle));
        rig.close(c);
    }

    @Test
    public void downloadCutOffShowsPausedAndGoesOnWithOneTap() throws Exception {
        CourseRig rig = new CourseRig(true);
        rig.api.setMediaBytesPerSecond(1500);
        ActivityController<LessonActity> c = open(rig, 201);
        ExpandableListView lessons = (ExpandableListView) c.get().findViewById(R.id.lessonview_id);
        startDownload(lessons);
        // The server is stopped midway and restarted on the same port with the same rate, so the
        // lesson urls stay valid. The 1000 ms between lets the cut-off reach the screen.
        int port = rig.api.getPort();
        rig.api.stop();
        TestHost.pump(1000);
        rig.api = new LessonApiServer(new File("stubs/data"), port);
        rig.api.setMediaBytesPerSecond(1500);
        rig.api.start();
        View button = CourseRig.child(lessons, 0, 1).findViewById(R.id.lesson_item_downloadsize);
        click(button);
        // One tap after the cut-off brings a new request for lesson 2002 within 3 seconds.
        assertTrue(await(() -> rig.api.getRequests().toString().contains("lesson2002.mp4"), 3000));
        click(button); // paused: no download outlives the test
        TestHost.pump(600);
        rig.close(c);
    }

    @Test
    public void emptyCourseShowsNoLessonGoesFullScreenFailedRequestShowsRetryThatLoadsAgain() throws Exception {
        CourseRig rig = new CourseRig(false);
        // Course 999 has no lessons, so the no-lesson layout shows. Going full screen there hides
        // the lesson view.
        ActivityController<LessonActity> empty = open(rig, 999);
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.not_lesson_layout).getVisibility());
        click(bar((AliyunVodPlayerView) empty.get().findViewById(R.id.aliyunVodPlayerView), 2));
        assertEquals(View.GONE, empty.get().findViewById(R.id.activity_lesson_view).getVisibility());
        // With the server stopped, opening course 201 shows the connection-error layout.
        int port = rig.api.getPort();
        rig.api.stop();
        ActivityController<LessonActity> c = open(rig, 201);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.connnection_error_layout).getVisibility());
        // After the server restarts on the same port, Retry loads the course, the player gets a
        // source, and the error layout hides.
        rig.api = new LessonApiServer(new File("stubs/data"), port);
        rig.api.start();
        click(c.get().findViewById(R.id.reTryConnection));
        AliyunVodPlayerView player = (AliyunVodPlayerView) c.get().findViewById(R.id.aliyunVodPlayerView);
        assertTrue(await(() -> player.getLocalSource() != null, 5000));
        assertEquals(View.GONE, c.get().findViewById(R.id.connnection_error_layout).getVisibility());
        rig.close(empty, c);
    }

    @Test
    public void missingDownloadLeavesTheFileLastPlayedAsItWas() throws Exception {
        CourseRig rig = new CourseRig(true);
        ActivityController<LessonActity> c = open(rig, 201);
        LessonActity a = c.get();
        ExpandableListView lessons = (ExpandableListView) a.findViewById(R.id.lessonview_id);
        File dir = new File(a.getExternalFilesDir("").getParent() + "/downloads");
        File played = new File(dir, "lesson2002.mp4");
        DbHelper db = new DbHelper(a);
        // Starts downloads of lessons 2002 and 2003 and waits until both have stored keys.
        click(CourseRig.child(lessons, 0, 1).findViewById(R.id.lesson_item_downloadsize));
        click(CourseRig.child(lessons, 1, 0).findViewById(R.id.lesson_item_downloadsize));
        assertTrue(await(() -> db.GetVoideKey("lesson2002.mp4").length() > 20 && db.GetVoideKey("lesson2003.mp4").length() > 20, 10000));
        // Lesson 2002 is played, and then lesson 2003's file is deleted behind the app's back.
        tapChild(lessons, 0, 1);
        assertTrue(new File(dir, "lesson2003.mp4").delete());
        // Tapping lesson 2003 shows the lost-video toast.
        tapChild(lessons, 1, 0);
        assertEquals("该视频已丢失，请重新下载", ShadowToast.getTextOfLatestToast());
        // Lesson 2002's bytes are captured after the failed tap and must stay the same when
        // another lesson is played.
        byte[] kept = Files.readAllBytes(played.toPath());
        tapChild(lessons, 1, 1);
        assertArrayEquals(kept, Files.readAllBytes(played.toPath()));
        rig.close(c);
    }

    @Test
    public void pausedVideoGoesOnWhereItWasLeft() throws Exception {
        CourseRig rig = new CourseRig(false);
        ActivityController<LessonActity> c = open(rig, 201);
        AliyunVodPlayerView player = (AliyunVodPlayerView) c.get().findViewById(R.id.aliyunVodPlayerView);
        // Playback runs for a second before bar button 0 is tapped, so the recorded position is
        // above 0.
        TestHost.pump(1000);
        click(bar(player, 0));
        int at = player.getCurrentPosition();
        assertTrue(at > 0);
        // A full pause, stop, restart and resume cycle must not move playback back before the
        // recorded position.
        c.pause().stop().restart().resume();
        assertTrue(player.getCurrentPosition() >= at);
        rig.close(c);
    }
}
