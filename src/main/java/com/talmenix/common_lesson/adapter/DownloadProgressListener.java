/*
 * Reports download progress as current size, total size and speed text.
 */
package com.talmenix.common_lesson.adapter;

public interface DownloadProgressListener {
    public void onDownloadSize(int size, int totalFileSize, String downloadSpeed);
}
