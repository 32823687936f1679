/*
 * Exposes native file, storage, push-free utility and activity-launch calls to JavaScript pages as
 * a StandardFeature plugin, where each method takes the calling IWebview and a JSONArray of
 * arguments. CreateSdCard, Encryption and Decode build a JSON object with a status field and
 * return it directly through JSUtil.wrapJsVar. The two Sync methods take a callback id from
 * argument 0 and answer once through JSUtil.execCallback. Encryption and Decode first check their
 * path argument with isInsideDir against the app's downloads directory, and return a failure
 * object without touching the file when the check fails.
 */
package com.welvoza.zyysks;

import android.content.Intent;
import android.os.Environment;

import com.welvoza.zyysks.httpVideo.mylession.LessonActity;
import com.welvoza.zyysks.tool.SDHelper;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginTool extends StandardFeature
{

    /**
     * CreateSdCard
     * @查询 [status] 请求状态
     * @查询 [url] Sd卡地址
     * @查询 [msg] 提示信息
     */
    public String CreateSdCard(IWebview pWebview, JSONArray array)
    {
        // Every path through the method fills this object, and it is returned at the end: success
        // carries url, failure carries msg.
        JSONObject retJSONObj = new JSONObject();
        try {
            //建立临时存储目录
            String url=Environment.getExternalStorageDirectory().getPath() + "/yatikvideo";
            // The directory is only made when external storage is mounted, but status "success"
            // and the url are reported either way.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File  saveDir = new File(url);
                if (!saveDir.exists()) {
                    // mkdir creates only the final yatikvideo segment under the external storage
                    // root.
                    saveDir.mkdir();
                }
            }
            retJSONObj.put("status", "success");
            retJSONObj.put("url", url);
        } catch (Exception e) {
            // 执行异常，返回错误信息
            try {
                retJSONObj.put("status", "failure");
                retJSONObj.put("msg", e.getMessage());
            } catch (JSONException e1) {

            }
        }
        // wrapJsVar turns the object into the value handed straight back to the calling page as
        // the method's return.
        return JSUtil.wrapJsVar(retJSONObj);
    }

    /**
     * Encryption
     * @查询 [status] 请求状态
     * @查询 [msg] 提示信息
     */
    public String Encryption(IWebview pWebview, JSONArray array)
    {
        JSONObject retJSONObj = new JSONObject();
        try {


            // getExternalFilesDir("") is the app's external files folder, and getParent steps up
            // one level, so downloads sits beside that folder.
            String downloadDir = pWebview.getContext().getExternalFilesDir("").getParent()+"/downloads/";
            // Argument 1 is a name relative to downloadDir, so a name like "../x" is joined here
            // and then caught by the check below.
            String filepath = downloadDir+array.getString(1);
            // Example: name "../a.mp4" canonicalises outside downloads, so failure "invalid file
            // name" is returned and nothing is encrypted or stored.
            if (!isInsideDir(downloadDir, filepath)) {
                retJSONObj.put("status", "failure");
                retJSONObj.put("msg", "invalid file name");
                return JSUtil.wrapJsVar(retJSONObj);
            }
            // The 30 is passed through as given, and the key string that comes back is what gets
            // saved.
            String key=FileEncryptAndDecrypt.encryption(filepath,30);
            DbHelper DB=new DbHelper(pWebview.getContext());
            // The key is stored under the bare file name from argument 1, not the full path, so a
            // later lookup must use the same name.
            DB.SetVoideKey(array.getString(1),key);
            retJSONObj.put("status", "success");

        } catch (JSONException e) {
            // 执行异常，返回错误信息
            try {
                retJSONObj.put("status", "failure");
                retJSONObj.put("msg", e.getMessage());
            } catch (JSONException e1) {

            }
        }
        return JSUtil.wrapJsVar(retJSONObj);
    }

    /**
     * Unlike Encryption, argument 2 is checked as a complete path, so the page must send an
     * absolute path inside the downloads directory; argument 3 is passed to decode as given.
     */
    public String Decode(IWebview pWebview, JSONArray array)
    {
        JSONObject retJSONObj = new JSONObject();
        try {
            String downloadDir = pWebview.getContext().getExternalFilesDir("").getParent()+"/downloads/";
            if (!isInsideDir(downloadDir, array.getString(2))) {
                retJSONObj.put("status", "failure");
                retJSONObj.put("msg", "invalid file name");
                return JSUtil.wrapJsVar(retJSONObj);
            }
            FileEncryptAndDecrypt.decode(array.getString(2), array.getString(3));
            retJSONObj.put("status", "success");

        } catch (JSONException e) {
            // 执行异常，返回错误信息
            try {
                retJSONObj.put("status", "failure");
                retJSONObj.put("msg", e.getMessage());
            } catch (JSONException e1) {

            }
        }
        return JSUtil.wrapJsVar(retJSONObj);
    }

    /**
     * SyncGetSdAvailableSize
     * @查询 [status] 请求状态
     * @查询 [SdInfo] 内存信息
     * @查询 [msg] 提示信息
     */
    public void SyncGetSdAvailableSize(IWebview pWebview, JSONArray array) {
        String CallBackID = null;
        try {

            // optString yields an empty string instead of throwing, so the callback id is set
            // before anything can fail and the catch block can still answer.
            CallBackID = array.optString(0);
            SDHelper sdHelper=new SDHelper();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "success");
            // SdInfo holds whatever SDHelper.GetSdAvailableSize returns for this context.
            jsonObject.put("SdInfo", sdHelper.GetSdAvailableSize(pWebview.getContext()));

            // keepCallback false lets the page callback fire only this once.
            JSUtil.execCallback(pWebview, CallBackID, jsonObject,
                    JSUtil.OK, false);

        } catch (JSONException e) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "failure");
                jsonObject.put("msg", e.getMessage());
            } catch (JSONException e1) {
            }
            // Failure is also sent with JSUtil.OK, so the page must read the status field to tell
            // the outcomes apart.
            JSUtil.execCallback(pWebview, CallBackID, jsonObject,
                    JSUtil.OK, false);

        }
    }

    /**
     * SyncDeleteFile
     *
     * @参数 [fileUrl] 文件路径
     * @无返回值
     */
    public void SyncDeleteFile(IWebview pWebview, JSONArray array) {
        String CallBackID = null;
        try {
            CallBackID = array.optString(0);
            FileTool fileTool = new FileTool();
            // Argument 1 goes to FileTool.DeleteFile as given; it is not passed through
            // isInsideDir.
            fileTool.DeleteFile(pWebview.getContext(), array.getString(1));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "success");
            JSUtil.execCallback(pWebview, CallBackID, jsonObject,
                    JSUtil.OK, false);

        } catch (JSONException e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "failure");
                jsonObject.put("msg", e.getMessage());
            } catch (JSONException e1) {
            }
            JSUtil.execCallback(pWebview, CallBackID, jsonObject,
                    JSUtil.OK, false);
        }
    }

    /**
     * Argument 1 must be an object with integer vid and uid; vid is sent to LessonActity under the
     * extra name "gid".
     */
    public void Onlinelession(IWebview pWebview, JSONArray array) {
        try {
            JSONObject inOption = array.getJSONObject(1);
            Intent intent = new Intent(pWebview.getActivity(), LessonActity.class);
            intent.putExtra("gid", inOption.getInt("vid"));
            intent.putExtra("uid", inOption.getInt("uid"));
            pWebview.getActivity().startActivity(intent);
        } catch (Exception e) {
            // A missing key, a non-integer value or a failed launch is only logged; the page
            // receives no result or callback.
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links, so the check compares
     * where both paths really point.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator rejects the directory itself and siblings sharing its prefix:
            // with base "/d/downloads", "/d/downloads2/a" fails while "/d/downloads/a" passes.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so callers reject it.
            return false;
        }
    }
}
