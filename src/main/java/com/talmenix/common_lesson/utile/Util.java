package com.talmenix.common_lesson.utile;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Util {

    /**
     * Free space of the app's external files directory (its internal files directory when no
     * external storage is mounted), as text such as "1.2GB".
     */
    public static String getFreeDataStorage(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return formatSize(dir.getUsableSpace());
    }

    private static String formatSize(long bytes) {
        final long kb = 1024L;
        final long mb = kb * 1024L;
        final long gb = mb * 1024L;
        if (bytes >= gb) {
            return String.format(Locale.US, "%.1fGB", bytes / (double) gb);
        } else if (bytes >= mb) {
            return String.format(Locale.US, "%.1fMB", bytes / (double) mb);
        } else if (bytes >= kb) {
            return String.format(Locale.US, "%.1fKB", bytes / (double) kb);
        }
        return bytes + "B";
    }
}
