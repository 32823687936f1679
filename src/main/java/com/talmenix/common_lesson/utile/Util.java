package com.talmenix.common_lesson.utile;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

public class Util {

    /**
     * Free space of the app's external files directory (its internal files directory when no
     * external storage is mounted), as readable text such as "1.2 GB".
     */
    public static String getFreeDataStorage(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return Formatter.formatFileSize(context, dir.getUsableSpace());
    }
}
