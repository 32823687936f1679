/*
 * Launches com.talmenix.MainActivity under Robolectric and checks that its content view is a
 * FrameLayout.
 */
package com.talmenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsMainLayout() {
        // setup() runs create, start, postCreate, resume and visible, so the check sees the screen
        // as it is first shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(activity).getContentView() instanceof FrameLayout);
    }
}
