/*
 * Wraps one named preferences file that is private to the app. Values are read synchronously and
 * written through apply.
 */
package com.talmenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SharedPreferences file of the given name.
 */
public class SPUtil {

    private final SharedPreferences sp;

    public SPUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value).apply();
    }
}
