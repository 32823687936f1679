/*
 * Starts the test application configured as TestHost.DeviceApp and checks what its onCreate sets
 * up. The first test checks the singleton, the device id held on the application and saved to
 * preferences, the download helper's context and the mTencent field. The second follows the intent
 * started by a button in VideoActivity and checks that the activity it names can be set up.
 */
package com.welvoza.zyysks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.talmenix.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.DeviceApp.class)
public class AppStartTest {

    @Test
    public void onCreateSavesDeviceIdAndSetsUpServices() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        // The device id comes from the ANDROID_ID value that DeviceApp provides.
        assertEquals(TestHost.DeviceApp.ANDROID_ID, app.deviceid);
        // The same id is saved in the "saveDeviceId" preferences under the key "deviceId".
        assertEquals(TestHost.DeviceApp.ANDROID_ID, new SPUtil(app, "saveDeviceId").getString("deviceId", ""));
        assertSame(app, FileDownloadHelper.getAppContext());
        assertTrue(MainApplication.mTencent != null);
    }

    @Test
    public void videoActivityButtonOpensVideoDownActivity() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        activity.findViewById(R.id.abc).performClick();
        // The click only records an intent, so the target activity is built from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDownActivity.class.getName(), started.getComponent().getClassName());
        VideoDownActivity down = Robolectric.buildActivity(VideoDownActivity.class, started).setup().get();
        assertTrue(shadowOf(down).getContentView() instanceof FrameLayout);
    }
}
