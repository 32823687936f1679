/*
 * Deletes a named file from the downloads folder beside the app's external files directory, and
 * returns 0 whatever happens.
 */
package com.welvoza.zyysks;

import android.content.Context;

import java.io.File;

public class FileTool {

    public int DeleteFile(Context context,String filename){
        int result = 0;
        String path = context.getExternalFilesDir("").getParent()+"/downloads/"+filename;

        File file = new File(path);

        if(file.exists()){
            file.delete();
        }
        return  result;
    }
}
