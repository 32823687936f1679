/*
 * Calls the plugin's player functions as the page would, then builds the activity whose intent the
 * page started and checks the player view inside it. One test plays a local downloaded file, one
 * checks that a bad argument starts nothing, and one checks that progress in a web video is saved
 * when its activity is destroyed and used as the start point next time.
 */
package com.welvoza.zyysks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page's calls open the local and the web video players, or toast a bad argument. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private final TestHost host = new TestHost();

    /**
     * The page only records the intent, so each test builds the activity from the next one
     * started.
     */
    private ActivityController<? extends Activity> started(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, shadowOf(host.page).getNextStartedActivity()).setup();
    }

    private static AliyunVodPlayerView player(Activity activity) {
        // The player is expected to be the first child of the activity's content view.
        return (AliyunVodPlayerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void localVideoPlaysTheFileFromDownloads() throws Exception {
        host.call(new PGPlugintest(), "PluginTestFunction", "[\"p\",{\"FileName\":\"lesson2001.mp4\"}]");
        AliyunVodPlayerView player = player(started(com.welvoza.zyysks.videoActivity.MainActivity.class).get());
        // A local FileName is looked up in the "downloads" folder beside the external files
        // directory.
        assertEquals(host.page.getExternalFilesDir("").getParent() + "/downloads/lesson2001.mp4",
                player.getLocalSource().getSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void badArgumentIsToastedAndStartsNoPlayer() throws Exception {
        host.call(new PGPlugintest(), "PluginTestFunction", "[\"p\",{\"File\":\"x.mp4\"}]");
        // With no FileName, the JSON lookup's message is shown as a toast and no activity is
        // started.
        assertEquals("No value for FileName", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.page).getNextStartedActivity());
    }

    @Test
    public void webVideoSavesProgressAndResumesThere() throws Exception {
        String args = "[\"p\",{\"vid\":1001,\"FileName\":\"http://127.0.0.1/media/lesson1001-sd.mp4\"}]";
        host.call(new PGPlugintest(), "PluginPlayHttpVideoFunction", args);
        ActivityController<? extends Activity> first = started(com.welvoza.zyysks.httpVideo.MainActivity.class);
        AliyunVodPlayerView player = player(first.get());
        assertEquals("http://127.0.0.1/media/lesson1001-sd.mp4", player.getLocalSource().getSource());
        assertTrue(player.isPlaying());
        // Advancing the main looper by 7 s moves the player's position to at least 7000 ms.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        int watched = player.getCurrentPosition();
        assertTrue(watched >= 7000);
        first.pause().stop().destroy();
        // Destroying the activity stores the position under the vid 1001.
        assertEquals(watched, new DbHelper(host.page).GetVoideChedule(1001));

        host.call(new PGPlugintest(), "PluginPlayHttpVideoFunction", args);
        // The second call reads the stored position into the activity's static field before the
        // activity starts.
        assertEquals(watched, com.welvoza.zyysks.httpVideo.MainActivity.Lastplaytime);
        player = player(started(com.welvoza.zyysks.httpVideo.MainActivity.class).get());
        // The new player starts at or past the saved position.
        assertTrue(player.getCurrentPosition() >= watched);
    }
}
