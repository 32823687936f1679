/*
 * Exercises PluginTool's file features through TestHost, which calls a named method on a worker
 * thread with a JSON array of arguments and records every script the method hands back. The first
 * test follows one 100-byte file through its whole life: it is registered as a download,
 * encrypted, decoded with the stored key, and deleted, with a storage-size query along the way.
 * Encryption changes only the first 30 bytes and stores the original 30 as a Base64 key, which
 * Decode writes back. The second test checks that a relative name or a full path outside the
 * downloads folder is refused.
 */
package com.welvoza.zyysks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PluginToolTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh page activity and an
     * empty script list.
     */
    private final TestHost host = new TestHost();
    private final PluginTool tool = new PluginTool();

    /** The host's "_downloads/" folder, where the page's downloads land. */
    private File downloads() {
        // The folder is a sibling of the external files dir, not a child of it.
        return new File(host.page.getExternalFilesDir("").getParent(), "downloads");
    }

    /**
     * Writes 100 bytes of (i * 7 + 3) mod 256 into the downloads folder and returns them for
     * comparison. For example, byte 0 is 3 and byte 40 is 283 - 256 = 27. Because 7 and 256 share
     * no factor, all 100 values differ.
     */
    private byte[] video(String name) throws Exception {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7 + 3);
        // Files.write does not create parent folders, so the folder is made first.
        downloads().mkdirs();
        Files.write(new File(downloads(), name).toPath(), bytes);
        return bytes;
    }

    @Test
    public void filesAreMadeEncryptedDecodedMeasuredAndDeleted() throws Exception {
        // Storage is reported as mounted, so CreateSdCard can make its folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject sd = new JSONObject((String) host.call(tool, "CreateSdCard", "[]"));
        assertEquals("success", sd.getString("status"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "yatikvideo").getPath(), sd.getString("url"));
        assertTrue(new File(sd.getString("url")).isDirectory());

        byte[] original = video("lesson7.mp4");
        host.call(new PluginDbHelper(), "SyncAddDownList",
                "[\"a\",[{\"Id\":7,\"Name\":\"L7\",\"FileName\":\"lesson7.mp4\",\"Url\":\"u\",\"Taxis\":1}],3]");
        // Encryption returns its JSON answer directly instead of sending it through a callback
        // script.
        assertEquals("{\"status\":\"success\"}", host.call(tool, "Encryption", "[\"e\",\"lesson7.mp4\"]"));
        File file = new File(downloads(), "lesson7.mp4");
        byte[] scrambled = Files.readAllBytes(file.toPath());
        // Only the first 30 bytes are scrambled, and bytes 30 to 99 stay as they were.
        assertFalse(Arrays.equals(Arrays.copyOf(original, 30), Arrays.copyOf(scrambled, 30)));
        assertArrayEquals(Arrays.copyOfRange(original, 30, 100), Arrays.copyOfRange(scrambled, 30, 100));
        String key = new DbHelper(host.page).GetVoideKey("lesson7.mp4");
        // The key stored under the file name is the original first 30 bytes in Base64.
        assertArrayEquals(Arrays.copyOf(original, 30), Base64.decode(key, 0));

        // The arguments are callback id, file name, full path and key; JSONArray escapes the path.
        host.call(tool, "Decode", new JSONArray().put("d").put("lesson7.mp4").put(file.getPath()).put(key).toString());
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        // registerStats takes 1000 total, 400 free and 300 available blocks. The answer reports
        // 1000 and 300 blocks times BLOCK_SIZE, so "available" comes from the available count, not
        // the free count.
        ShadowStatFs.registerStats(host.page.getExternalFilesDir(null), 1000, 400, 300);
        host.call(tool, "SyncGetSdAvailableSize", "[\"s\"]");
        assertEquals("hostBridge.callback(\"s\", 1, {\"status\":\"success\",\"SdInfo\":{\"total\":"
                + 1000L * ShadowStatFs.BLOCK_SIZE + ",\"available\":" + 300L * ShadowStatFs.BLOCK_SIZE + "}}, false);", host.lastScript());

        host.call(tool, "SyncDeleteFile", "[\"x\",\"lesson7.mp4\"]");
        assertEquals("hostBridge.callback(\"x\", 1, {\"status\":\"success\"}, false);", host.lastScript());
        assertFalse(file.exists());
    }

    @Test
    public void encryptionAndDecodeRefuseAFileOutsideTheDownloadsFolder() throws Exception {
        // The file sits in the parent of the downloads folder, so "../outside.mp4" resolved from
        // the downloads folder points at it.
        File outside = new File(downloads().getParentFile(), "outside.mp4");
        byte[] original = video("x.mp4");
        Files.write(outside.toPath(), original);
        assertEquals("{\"status\":\"failure\",\"msg\":\"invalid file name\"}",
                host.call(tool, "Encryption", "[\"e\",\"../outside.mp4\"]"));
        // x.mp4 is a real file in the downloads folder, so only the path given here lies outside
        // it.
        assertEquals("{\"status\":\"failure\",\"msg\":\"invalid file name\"}", host.call(tool, "Decode",
                new JSONArray().put("d").put("x.mp4").put(outside.getPath()).put("AAAA").toString()));
        // The bytes are unchanged, so neither refused call wrote to the file.
        assertArrayEquals(original, Files.readAllBytes(outside.toPath()));
    }
}
