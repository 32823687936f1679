/*
 * End-to-end Robolectric tests for LessonActity, opened through the host plugin call
 * presentAVController against a local LessonApiServer. Each screen test builds a CourseRig on a
 * mobile network and drives the lesson list, player control bar, handout tab, download flow and
 * download manager as a user would. It then checks views, toasts, server requests, files on disk
 * and DbHelper records. The last test calls DbHelper's download tables directly, with no screen.
 * Each screen test ends with close, which tears down its screens, stops the server and unbinds the
 * download service.
 */
package com.talmenix.common_lesson.activity;

import static com.talmenix.common_lesson.activity.CourseRig.await;
import static com.talmenix.common_lesson.activity.CourseRig.bar;
import static com.talmenix.common_lesson.activity.CourseRig.click;
import static com.talmenix.common_lesson.activity.CourseRig.source;
import static com.talmenix.common_lesson.activity.CourseRig.tapChild;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.talmenix.common_lesson.R;
import com.talmenix.common_lesson.dialog.PhotoViewPagerDialog;
import com.talmenix.common_lesson.utile.FileEncryptAndDecrypt;
import com.talmenix.common_lesson.utile.FileService;
import com.talmenix.common_lesson.utile.dbo.DbHelper;
import com.welvoza.zyysks.PGPlugintest;
import com.welvoza.zyysks.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.LessonApiServer;

@RunWith(RobolectricTestRunner.class)
public class LessonActityTest {
    /**
     * A JSON array holding a string and an object with uid 7, vid 101 and accessToken t. uid 7
     * reappears in the updateVideoLog request checked below, t in the handout request, and 101 as
     * the course key of the download records.
     */
    static final String ARGS = "[\"cb\",{\"uid\":7,\"vid\":101,\"accessToken\":\"t\"}]";

    ActivityController<LessonActity> open(CourseRig rig, String args) throws Exception {
        return rig.open(new PGPlugintest(), "presentAVController", args, LessonActity.class);
    }

    /**
     * The full URL that the server gives for a media file, for example root +
     * "/media/lesson1001-sd.mp4". Tests compare it with the player's source.
     */
    static String media(CourseRig rig, String name) {
        return rig.api.getRootUrl() + "/media/" + name;
    }

    @Test
    public void listPlaysStepsSwitchesQualitySavesAndResumes() throws Exception {
        CourseRig rig = new CourseRig(false);
        ActivityController<LessonActity> c = open(rig, ARGS);
        LessonActity a = c.get();
        AliyunVodPlayerView player = (AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView);
        ExpandableListView lessons = (ExpandableListView) a.findViewById(R.id.lesson_main_viewpager).findViewById(R.id.lessonview_id);
        // Course 101 opens with two chapters and chapter 0 expanded, with lesson1001 playing in
        // standard definition.
        assertEquals(2, lessons.getExpandableListAdapter().getGroupCount());
        assertTrue("the playing lesson's chapter is open", lessons.isGroupExpanded(0));
        assertEquals(media(rig, "lesson1001-sd.mp4"), source(player));
        assertTrue(player.isPlaying());

        // Tapping row 1 of chapter 0 switches the source to lesson1002.
        tapChild(lessons, 0, 1);
        assertEquals(media(rig, "lesson1002-sd.mp4"), source(player));
        // Bar button 1 is next, following CourseRig.bar's order of play, next, full/small,
        // quality, more and lock. Two presses from lesson1002 land on the lesson titled "2.1
        // 重点难点".
        click(bar(player, 1));
        click(bar(player, 1));
        assertEquals("2.1 重点难点", player.getLocalSource().getTitle());
        // Button 2 goes full screen and button 4 shows the lesson menu overlay.
        click(bar(player, 2));
        click(bar(player, 4));
        ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.lessonview_menu_id);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Choosing row 2 of chapter 1 in the menu plays lesson1006, hides the menu and keeps the
        // layout at full display width. Because that is the last lesson, next then shows the "last
        // video" toast and leaves the source unchanged.
        tapChild(menu, 1, 2);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("full screen stays full", a.getWindowManager().getDefaultDisplay().getWidth(),
                a.findViewById(R.id.video_layout).getLayoutParams().width);
        click(bar(player, 1));
        assertEquals("已经是最后一个视频了", ShadowToast.getTextOfLatestToast());
        assertEquals(media(rig, "lesson1006-sd.mp4"), source(player));

        // Button 3 shows the quality panel while the label reads 标清. Picking row 1 switches the
        // source to the -hd file and the label to 高清.
        click(bar(player, 3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llaout_lessonview_video_model_id).getVisibility());
        ListView qualities = (ListView) a.findViewById(R.id.lessonview_video_model_id);
        // Lets the quality list lay out its rows, so getChildAt(1) below is not null.
        ShadowLooper.idleMainLooper();
        assertEquals("标清", bar(player, 3).getText().toString());
        click(qualities.getChildAt(1).findViewById(R.id.ll_model));
        assertEquals(media(rig, "lesson1006-hd.mp4"), source(player));
        assertEquals("高清", bar(player, 3).getText().toString());

        // Waits up to 20 s for a progress report for uid 7 and lesson 1006 to reach the server.
        // Only then is the screen destroyed, after which the position saved locally for 1006 must
        // be above 0.
        assertTrue(await(() -> rig.api.getRequests().toString().contains("/app/v1/updateVideoLog?uid=7&vid=1006&seconds="), 20000));
        c.pause().stop().destroy();
        TestHost.pump(300);
        int saved = new DbHelper(a).GetVoideChedule(1006);
        assertTrue(saved > 0);

        // Reopening the course resumes the last lesson. A toast names it, the source is the -sd
        // file rather than the hd choice, and the position is at least the saved one.
        ActivityController<LessonActity> c2 = open(rig, ARGS);
        AliyunVodPlayerView player2 = (AliyunVodPlayerView) c2.get().findViewById(R.id.aliyunVodPlayerView);
        assertTrue(ShadowToast.showedToast("继续播放：第二章 提高 : 2.3 本章小结"));
        assertEquals(media(rig, "lesson1006-sd.mp4"), source(player2));
        assertTrue(player2.getCurrentPosition() >= saved);
        // A background and foreground cycle resumes playback. After the user presses play/pause
        // (button 0), the same cycle leaves the player paused at the same position.
        c2.pause().stop().restart().resume();
        assertTrue(player2.isPlaying());
        click(bar(player2, 0));
        int at = player2.getCurrentPosition();
        c2.pause().stop().restart().resume();
        assertFalse("paused by the user, it stays paused where it was", player2.isPlaying());
        assertEquals(at, player2.getCurrentPosition());
        rig.close(c2);
    }

    @Test
    public void emptyCourseShowsNoLessonFailedRequestShowsRetryThatLoadsAgain() throws Exception {
        CourseRig rig = new CourseRig(false);
        // Swapping course id 101 for 999 gives a course with no lessons, shown by the not_lesson
        // layout.
        ActivityController<LessonActity> empty = open(rig, ARGS.replace("101", "999"));
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.not_lesson_layout).getVisibility());

        // The port is kept so that the restarted server has the same root URL that CourseRig put
        // into zyysks.api.root.
        int port = rig.api.getPort();
        rig.api.stop();
        // With the server down, the load fails and the connection error layout shows.
        ActivityController<LessonActity> c = open(rig, ARGS);
        LessonActity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.connnection_error_layout).getVisibility());
        rig.api = new LessonApiServer(new File("stubs/data"), port);
        rig.api.start();
        // Retry loads again. The check waits until a source is set, then expects the error layout
        // hidden and the first lesson's -sd file playing.
        click(a.findViewById(R.id.reTryConnection));
        AliyunVodPlayerView player = (AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView);
        assertTrue(await(() -> player.getLocalSource() != null, 5000));
        assertEquals(View.GONE, a.findViewById(R.id.connnection_error_layout).getVisibility());
        assertEquals(media(rig, "lesson1001-sd.mp4"), source(player));
        rig.close(empty, c);
    }

    @Test
    public void handoutTabLoadsHandoutsAndTapOpensViewerAtThatImage() throws Exception {
        CourseRig rig = new CourseRig(false);
        ActivityController<LessonActity> c = open(rig, ARGS);
        LessonActity a = c.get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.lesson_main_tab);
        // Tab 1 is the handout tab. The request carries the token and the playing lesson 1001, and
        // three handouts are listed.
        tabs.getTabAt(1).select();
        RecyclerView handouts = (RecyclerView) a.findViewById(R.id.lesson_handout_rc_list);
        View none = a.findViewById(R.id.not_lesson_handout_class);
        assertTrue(await(() -> handouts.getAdapter() != null, 5000));
        assertTrue(rig.api.getRequests().contains("GET /app/v1/listLessonNotes?access_token=t&videoId=1001"));
        assertEquals(3, handouts.getAdapter().getItemCount());
        handouts.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        // Tapping handout 1 opens PhotoViewPagerDialog with its pager already on item 1, not on
        // the first image.
        click(handouts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.handout_img));
        PhotoViewPagerDialog viewer = (PhotoViewPagerDialog) ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, ((ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
        AliyunVodPlayerView player = (AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView);
        // After moving two lessons on, selecting tab 0 and then tab 1 reloads for the new lesson,
        // which shows the no-handout view. Going back to lesson 0 of chapter 0 shows the list
        // again and hides that view.
        click(bar(player, 1));
        click(bar(player, 1));
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        assertTrue(await(() -> none.getVisibility() == View.VISIBLE, 5000));
        tabs.getTabAt(0).select();
        tapChild((ExpandableListView) a.findViewById(R.id.lesson_main_viewpager).findViewById(R.id.lessonview_id), 0, 0);
        tabs.getTabAt(1).select();
        assertTrue(await(() -> handouts.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, none.getVisibility());
        rig.close(c);
    }

    @Test
    public void downloadConfirmedPausedResumedOnWifiEncryptedPlayedLocallyThenManaged() throws Exception {
        CourseRig rig = new CourseRig(false);
        // Media is sent at 1500 bytes per second, so the download can be seen part way and paused
        // before it ends.
        rig.api.setMediaBytesPerSecond(1500);
        ActivityController<LessonActity> c = open(rig, ARGS);
        LessonActity a = c.get();
        AliyunVodPlayerView player = (AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView);
        ExpandableListView lessons = (ExpandableListView) a.findViewById(R.id.lesson_main_viewpager).findViewById(R.id.lessonview_id);
        View row = CourseRig.child(lessons, 0, 0);
        // The download target is downloads/lesson1001.mp4 under the parent of the app's external
        // files directory.
        File file = new File(a.getExternalFilesDir("").getParent() + "/downloads/lesson1001.mp4");
        File served = new File("stubs/data/media/lesson1001-sd.mp4");
        FileService files = new FileService(a);

        // On a mobile network the first tap asks for confirmation. After confirming, progress
        // shows as 1 to 99 followed by %.
        click(row.findViewById(R.id.lesson_item_downloadsize));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为非wifi网络环境，确认是否继续下载？", ((TextView) confirm.findViewById(R.id.activity_lesson_alerttv)).getText().toString());
        click(confirm.findViewById(R.id.btn_sure));
        TextView progress = (TextView) row.findViewById(R.id.progress_tv);
        assertTrue(await(() -> progress.getText().toString().matches("[1-9][0-9]?%"), 5000));
        // One download record exists for course 101 as soon as the download starts.
        assertEquals(1, files.getAllData("101").size());
        // A second tap pauses. The text read after 600 ms is still the same 800 ms later.
        click(row.findViewById(R.id.lesson_item_downloadsize));
        TestHost.pump(600);
        String paused = progress.getText().toString();
        TestHost.pump(800);
        assertEquals(paused, progress.getText().toString());
        // Now on Wi-Fi, a third tap resumes with no dialog. The server then sees a Range request
        // starting above byte 0, so the download continues from where it paused.
        rig.network(true);
        click(row.findViewById(R.id.lesson_item_downloadsize));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The quality button hides once the lesson plays from its download. Lesson 1, which is not
        // downloaded, shows it again below.
        assertTrue(await(() -> bar(player, 3).getVisibility() == View.GONE, 10000));
        assertTrue(rig.api.getRequests().toString().matches(".*lesson1001-sd.mp4 \\[Range: bytes=[1-9][0-9]*-\\].*"));
        assertEquals("1001", files.getDownList().get(0).getId());
        // The finished file has a stored key longer than 20 characters, and its bytes on disk
        // differ from what the server sent.
        assertTrue(new DbHelper(a).GetVoideKey("lesson1001.mp4").length() > 20);
        assertFalse(CourseRig.sameBytes(served, file));

        // Switching to lesson 1 and back plays the local path. While it plays, the file holds
        // exactly the bytes the server sent.
        tapChild(lessons, 0, 1);
        assertEquals(View.VISIBLE, bar(player, 3).getVisibility());
        tapChild(lessons, 0, 0);
        assertEquals(file.getPath(), source(player));
        assertTrue(CourseRig.sameBytes(served, file));

        // The manage button starts DownManageActivity. Delete with nothing selected gives a toast,
        // and the select-all button toggles between 取消 and 全选.
        click(a.findViewById(R.id.manage_btn));
        ActivityController<DownManageActivity> m = Robolectric.buildActivity(DownManageActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        DownManageActivity d = m.get();
        RecyclerView rows = (RecyclerView) d.findViewById(R.id.list_manage);
        TextView all = (TextView) d.findViewById(R.id.btn_delall);
        click(d.findViewById(R.id.btn_del));
        assertEquals("请选择要删除的视频", ShadowToast.getTextOfLatestToast());
        click(all);
        assertEquals("取消", all.getText().toString());
        click(all);
        assertEquals("全选", all.getText().toString());
        assertEquals("1.1 课程介绍", ((TextView) rows.getChildAt(0).findViewById(R.id.title_id)).getText().toString());
        // Selecting the one row and confirming deletes the file, the course's records and the row.
        click(rows.getChildAt(0).findViewById(R.id.isselect_id));
        click(d.findViewById(R.id.btn_del));
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure));
        assertFalse(file.exists());
        assertEquals(0, files.getAllData("101").size());
        assertEquals(0, rows.getAdapter().getItemCount());
        // Changing lessons after the delete must not recreate the file.
        tapChild(lessons, 0, 1);
        assertFalse("the deleted file does not come back", file.exists());
        // the lesson list shows it as not downloaded at once: its download button starts it again
        View deleted = CourseRig.child(lessons, 0, 0);
        // The icon must be download2 again. Drawables are compared by constant state because
        // getDrawable returns a new object each time.
        assertEquals(a.getDrawable(R.mipmap.download2).getConstantState(),
                deleted.findViewById(R.id.lesson_item_download).getBackground().getConstantState());
        // The network is still Wi-Fi, so this tap starts a new download record with no dialog.
        click(deleted.findViewById(R.id.lesson_item_downloadsize));
        assertTrue(await(() -> files.getAllData("101").size() == 1, 5000));
        click(deleted.findViewById(R.id.lesson_item_downloadsize)); // paused: no download outlives the test
        TestHost.pump(600);
        rig.close(m, c);
    }

    /** A downloaded lesson whose file is gone leaves the downloaded lesson played before it as it was. */
    @Test
    public void missingDownloadLeavesTheLessonPlayedBeforeAlone() throws Exception {
        CourseRig rig = new CourseRig(false);
        // Before the screen opens, this sets up a downloaded lesson1001 whose file exists, and a
        // lesson1002 record whose file is never created.
        String dir = rig.app.getExternalFilesDir("").getParent() + "/downloads";
        File file = new File(dir, "lesson1001.mp4");
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/media/lesson1001-sd.mp4").toPath(), file.toPath());
        // Records, under the lesson title and file name, a key made by
        // FileEncryptAndDecrypt.encryption from the copied file.
        new DbHelper(rig.app).setVoidKey2("1.1 课程介绍", file.getName(), FileEncryptAndDecrypt.encryption(file.getPath(), 30));
        FileService files = new FileService(rig.app);
        // Both records have a total size equal to their downloaded size. The second names
        // lesson1002.mp4, which does not exist.
        files.save(media(rig, "lesson1001-sd.mp4"), "1001", (int) file.length(), "1.1 课程介绍", dir, file.getName(), 2, (int) file.length(), "101");
        files.save(media(rig, "lesson1002-sd.mp4"), "1002", 100, "1.2 基本概念", dir, "lesson1002.mp4", 2, 100, "101");
        ActivityController<LessonActity> c = open(rig, ARGS);
        LessonActity a = c.get();
        ExpandableListView lessons = (ExpandableListView) a.findViewById(R.id.lesson_main_viewpager).findViewById(R.id.lessonview_id);
        assertEquals(file.getPath(), source((AliyunVodPlayerView) a.findViewById(R.id.aliyunVodPlayerView)));
        // Tapping the missing lesson shows the lost-file toast. The lesson1001 bytes captured
        // after that must be unchanged after moving to lesson 2 and closing.
        tapChild(lessons, 0, 1);
        assertEquals("该视频已丢失，请重新下载", ShadowToast.getTextOfLatestToast());
        byte[] encrypted = Files.readAllBytes(file.toPath());
        tapChild(lessons, 0, 2);
        rig.close(c);
        assertArrayEquals(encrypted, Files.readAllBytes(file.toPath()));
    }

    /** The course's download records in download.db: lessons listed, sizes set on one item, failed batches rolled back. */
    @Test
    public void downloadRecordsListLessonsSizeOneItemAndRollBackFailedBatches() throws Exception {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // Items 11 and 12 are added under list 201 and item 21 under 202. GetDownLidList returns
        // each Lid once, in that order.
        db.AddDownList(new JSONArray("[" + item(11) + "," + item(12) + "]"), 201);
        db.AddDownList(new JSONArray("[" + item(21) + "]"), 202);
        String lids = "[{\"Lid\":\"201\"},{\"Lid\":\"202\"}]";
        assertEquals(lids, db.GetDownLidList().toString());
        // The arguments are total, downloaded and item id, so only item 11 gets sizes. The other
        // rows have no TotalSize key and a DownloadedSize of 0.
        db.UpdateDownloadedSize(4096, 1024, 11);
        String sizes = "SELECT ItemId,TotalSize,DownloadedSize FROM lessonDownInfo ORDER BY ItemId";
        assertEquals("[{\"ItemId\":\"11\",\"TotalSize\":\"4096\",\"DownloadedSize\":\"1024\"},"
                + "{\"ItemId\":\"12\",\"DownloadedSize\":\"0\"},{\"ItemId\":\"21\",\"DownloadedSize\":\"0\"}]",
                db.GetJsonArray(sizes, new JSONArray()).toString());
        // The arguments are name, file name and key. The row named L11 gets Key k and keeps Lid
        // 201.
        db.setVoidKey2("L11", "L11.mp4", "k");
        assertEquals("[{\"Lid\":\"201\",\"Key\":\"k\"}]",
                db.GetJsonArray("SELECT Lid,Key FROM lessonDownInfo WHERE ItemId=11", new JSONArray()).toString());

        // Two batches fail: the note insert whose second element is not an object, and list 203
        // whose item 32 has only an Id. Neither leaves rows behind, so "b" is the only note and no
        // Lid 203 appears.
        db.ExecSQL("CREATE TABLE note(text TEXT)", new JSONArray());
        db.ExecInsertTransaction("note", new JSONArray("[{\"text\":\"a\"},\"not a row\"]"));
        db.AddDownList(new JSONArray("[" + item(31) + ",{\"Id\":32}]"), 203);
        db.ExecInsert("note", new JSONObject("{\"text\":\"b\"}"));
        // A second helper instance reads the same rows, so the results are in the database itself
        // and not only in the first helper.
        DbHelper other = new DbHelper(RuntimeEnvironment.getApplication());
        assertEquals("[{\"text\":\"b\"}]", other.GetJsonArray("SELECT text FROM note", new JSONArray()).toString());
        assertEquals(lids, other.GetDownLidList().toString());
    }

    /**
     * JSON for one lesson item, with name L<id>, file L<id>.mp4, url u and Taxis equal to the id.
     */
    private static String item(int id) {
        return "{\"Id\":" + id + ",\"Name\":\"L" + id + "\",\"FileName\":\"L" + id + ".mp4\",\"Url\":\"u\",\"Taxis\":" + id + "}";
    }
}
