/*
 * Checks the counting animation of the rising-number text view through its IRiseNumber interface.
 * A TextWatcher records each text the view shows, and the end listener appends "end" to the same
 * list, so the list holds the order of events. After the main looper is run forward past the 500
 * ms duration, the list must end with the target and then "end", and every earlier value must not
 * decrease.
 */
package com.talmenix.widget.RiseNmuberTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RiseNumberTextViewTest {

    @Test
    public void countsUpToNumberThenCallsEndListener() {
        RiseNumberTextView view = new RiseNumberTextView(RuntimeEnvironment.getApplication());
        final List<String> shown = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        IRiseNumber rise = view;
        rise.withNumber(250);
        rise.setDuration(500);
        rise.setOnEndListener(() -> shown.add("end"));
        rise.start();
        // Advancing the main looper by 1 s runs the whole 500 ms animation, including its end
        // callback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The final number shown is exactly 250, and the end listener runs only after it.
        assertEquals("[250, end]", shown.subList(shown.size() - 2, shown.size()).toString());
        int last = 0;
        int between = 0;
        // Leaves out the trailing "end", which is not a number.
        for (String s : shown.subList(0, shown.size() - 1)) {
            int n = Integer.parseInt(s);
            assertTrue(shown.toString(), n >= last);
            if (n > 0 && n < 250) between++;
            last = n;
        }
        // More than five values strictly between 0 and 250 show the count stepped up instead of
        // jumping.
        assertTrue(shown.toString(), between > 5);
    }
}
