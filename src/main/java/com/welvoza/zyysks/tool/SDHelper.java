/*
 * Returns, as a JSON object, the total and available bytes of the volume that holds the app's
 * external files directory. When getExternalFilesDir returns null, it reports on internal app
 * storage instead.
 */
package com.welvoza.zyysks.tool;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SDHelper {

    /**
     * 外部存储的总空间与可用空间（字节）
     */
    public JSONObject GetSdAvailableSize(Context context) throws JSONException {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        StatFs statFs = new StatFs(dir.getPath());
        JSONObject info = new JSONObject();
        info.put("total", statFs.getTotalBytes());
        info.put("available", statFs.getAvailableBytes());
        return info;
    }
}
