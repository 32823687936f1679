package com.talmenix.common_lesson.utile;

import java.lang.reflect.Field;

public class CommonUtils {

    /**
     * Marks the hidden-API warning as already shown on the current ActivityThread, so no warning
     * dialog appears. Does nothing where those fields are absent or not reachable.
     */
    public static void closeAndroidPDialog() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field currentField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            currentField.setAccessible(true);
            Object activityThread = currentField.get(null);
            if (activityThread == null) {
                return;
            }
            Field shownField = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            shownField.setAccessible(true);
            shownField.setBoolean(activityThread, true);
        } catch (Throwable ignored) {
        }
    }
}
