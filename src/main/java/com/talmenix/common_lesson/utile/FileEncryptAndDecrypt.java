/*
 * Hides a file's opening bytes by saving them as a Base64 key and overwriting them in place, then
 * restores them from that key. Call encryption first and keep its returned key; decode writes the
 * decoded bytes back from offset 0.
 */
package com.talmenix.common_lesson.utile;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileEncryptAndDecrypt {
    /**
     * 加密
     * @param poolPath
     * @param length
     */
    public static String encryption(String poolPath, int length) {
        String key = "";
        try {
            RandomAccessFile file1 = new RandomAccessFile(poolPath, "rw");
            //截取RandomAccessFile文件的字节，并把他们存放到缓冲中
            byte[] content = new byte[length];
            // The bytes read here are encoded into the key before any byte is overwritten, so the
            // key holds the original contents.
            file1.read(content, 0, length);
            key = new String(Base64.encode(content, Base64.DEFAULT), "UTF-8");
            //然后用随机字节覆盖文件开头的这些字节
            for (int i = 0; i < content.length; i++){
                file1.seek(i);
                // Math.random() is in [0, 1), so 1 + r * 191 truncates to an int from 1 to 191;
                // for example, r = 0.5 gives 96.
                int num = (int)(1 + Math.random() * (192 - 1));
                file1.writeByte(num);
            }
            file1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If an IOException occurs, the key keeps its initial value and is still returned.
        return key;
    }
    /**
     * 解密
     * @param poolPath
     * @param key
     */
    public static void decode(String poolPath, String key) {
        try {
            RandomAccessFile file1 = new RandomAccessFile(poolPath, "rw");
            byte[] content = Base64.decode(key.getBytes("UTF-8"), Base64.DEFAULT);
            //然后把他们的字节重新写入到文件
            for(int i = 0; i < content.length; i++){
                file1.seek(i);
                file1.writeByte(content[i]);
            }
            file1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
