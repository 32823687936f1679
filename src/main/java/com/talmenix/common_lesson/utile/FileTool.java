/*
 * Deletes the named file from a downloads folder beside the app's external files directory, and
 * returns 0 whether or not it existed.
 */
package com.talmenix.common_lesson.utile;

import android.content.Context;

import java.io.File;

public class FileTool {
    public int DeleteFile(Context context, String fileName) {
        String path = context.getExternalFilesDir("").getParent() + "/downloads/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return 0;
    }
}
