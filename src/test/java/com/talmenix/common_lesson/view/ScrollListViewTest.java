/*
 * Sends synthetic touches to a ScrollListView and records, in order, what its touch listener and
 * item-click listener receive. Until setScrollEnable(true) is called, a move is not passed on. A
 * down and up on the same row reach the listener and click that row, while an up on another row is
 * not passed on and clicks nothing. After scrolling is enabled, the move reaches the listener.
 */
package com.talmenix.common_lesson.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScrollListViewTest {

    @Test
    public void tapReachesItemAndMoveOnlyWhenScrollEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollListView list = new ScrollListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        final List<String> seen = new ArrayList<>();
        // add returns true, so "&& false" makes the listener record the action and return false.
        // The list's own handling then continues, and item clicks can still fire.
        list.setOnTouchListener((v, e) -> seen.add(MotionEvent.actionToString(e.getAction())) && false);
        list.setOnItemClickListener((parent, v, position, id) -> seen.add("click " + position));
        // Five pixels below the top of row 1, so every event at y lands inside that row.
        int y = list.getChildAt(1).getTop() + 5;

        touch(list, MotionEvent.ACTION_DOWN, y);
        touch(list, MotionEvent.ACTION_MOVE, y + 1);
        touch(list, MotionEvent.ACTION_UP, y);
        // Idling for a second lets delayed click handling run before the list is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("ACTION_DOWN", "ACTION_UP", "click 1"), seen);

        seen.clear();
        touch(list, MotionEvent.ACTION_DOWN, y);
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2).getTop() + 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("ACTION_DOWN"), seen);

        seen.clear();
        list.setScrollEnable(true);
        touch(list, MotionEvent.ACTION_DOWN, y);
        touch(list, MotionEvent.ACTION_MOVE, y + 1);
        assertEquals(Arrays.asList("ACTION_DOWN", "ACTION_MOVE"), seen);
    }

    /**
     * Down time and event time are both the current uptime, x is 10 and meta state is 0; only the
     * action and y vary.
     */
    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
