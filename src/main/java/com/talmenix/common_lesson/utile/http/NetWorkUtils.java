/*
 * Forwards to NetWorkHelper's Wi-Fi check with the same meaning.
 */
package com.talmenix.common_lesson.utile.http;

import android.content.Context;

public class NetWorkUtils {

    public static boolean isWifiConnected(Context context) {
        return NetWorkHelper.isWifiDataEnable(context);
    }
}
