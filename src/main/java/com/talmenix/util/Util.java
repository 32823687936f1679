/*
 * Static helpers for the device's ANDROID_ID, the current time as text, and a fixed platform name.
 */
package com.talmenix.util;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    public static String getDeviceID(Context context) {
        // Reads the Secure setting ANDROID_ID; on platform releases that scope this value per app,
        // it differs between apps.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The current time formatted with the given SimpleDateFormat pattern.
     */
    public static String getCurrentDate(String pattern) {
        // Locale.US keeps digits and month or day names the same whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getSystem() {
        return "android";
    }
}
