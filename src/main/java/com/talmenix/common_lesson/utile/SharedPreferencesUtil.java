package com.talmenix.common_lesson.utile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in one preferences file, saved and read as text (the default says what comes back when the key is absent).
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "common_lesson_data";

    public static void saveData(Context context, String key, Object value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object getData(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key) ? sp.getString(key, null) : defaultValue;
    }
}
