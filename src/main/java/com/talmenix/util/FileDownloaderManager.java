/*
 * Wraps the FileDownloader library. Each download gets its own listener, which forwards the
 * library's callbacks to a caller's FileDownLoaderCallBack tagged with a caller-chosen flag id.
 * The listener is kept in a map keyed by that id, so a later pauseDownLoadFile or clear can pause
 * the same task through it. Use it through getInstance, call startDownLoadFileSingle before
 * pausing by id, and call unBindService when downloads are done.
 */
package com.talmenix.util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件下载管理
 * 开始下载  pendding->progress->progress…>progress->completeed
 * 暂停下载  pendding->pause
 * 重新开始下载 progress->progress…>progress->completeed
 */

public class FileDownloaderManager {
    /**
     * Filled lazily by the first getInstance call; the same object is then returned every time.
     */
    public static FileDownloaderManager instance = null;

    private FileDownloaderManager() {

    }

    public static synchronized FileDownloaderManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloaderManager.class) {
                if (instance == null) {
                    instance = new FileDownloaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Caller-facing form of the library's callbacks. Each method also receives the flag id given
     * to startDownLoadFileSingle, so one callback object can tell several downloads apart. Only
     * pending also receives the progress string from the start call.
     */
    public interface FileDownLoaderCallBack {
        void completed(BaseDownloadTask task, String flagId);

        void pause(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagId);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagId);

        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagId, String progress);

        void error(BaseDownloadTask task, Throwable e, String flagId);

        void warn(BaseDownloadTask task, String flagId);

    }

    /**
     * Maps a flag id to the listener of the download started under it. Starting again with an id
     * that is already in use replaces the entry, so only the newest download for that id can be
     * paused by id.
     */
    private Map<String, FileDownloadListener> map = new HashMap<>();

    public void startDownLoadFileSingle(String url, String savePath, FileDownLoaderCallBack callBack, String flagid, String progress) {
        // The same listener object goes to the task and into the map, which is what later lets
        // pause(listener) reach this task.
        FileDownloadListener listener = fileDownloadListener(callBack, flagid, progress);
        FileDownloader.getImpl().create(url).setPath(savePath).setListener(listener).start();
        map.put(flagid, listener);
    }

    /**
     * Finds the entry by comparing each key with flagid. For an unknown id, tempid stays null,
     * map.remove(null) removes nothing and no pause is issued.
     */
    public void pauseDownLoadFile(FileDownLoaderCallBack callBack, String flagid) {
        String tempid = null;
        FileDownloadListener dlistener = null;
        for (Iterator<Map.Entry<String, FileDownloadListener>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, FileDownloadListener> entry = iter.next();
            String key = entry.getKey();
            if (key.equals(flagid)) {
                tempid = key;
                dlistener = entry.getValue();
                break;
            }
        }
        // The entry is removed before pausing, so the paused callback still reaches the caller
        // through the listener, but a second pause for the same id finds nothing.
        map.remove(tempid);
        if (null != dlistener) {
            // The library pauses the tasks that use this listener.
            FileDownloader.getImpl().pause(dlistener);
        }
    }

    /**
     * Pauses every task in the library but leaves the map as it is, so pauseDownLoadFile can still
     * find those ids afterwards.
     */
    public void pauseAll() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Does the same lookup, removal and listener pause as pauseDownLoadFile.
     */
    public void clear(FileDownLoaderCallBack callBack, String flagid, String targetFilePath) {
        String tempid = null;
        FileDownloadListener dlistener = null;
        for (Iterator<Map.Entry<String, FileDownloadListener>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, FileDownloadListener> entry = iter.next();
            String key = entry.getKey();
            if (key.equals(flagid)) {
                tempid = key;
                dlistener = entry.getValue();
                break;
            }
        }
        map.remove(tempid);
        if (null != dlistener) {
            FileDownloader.getImpl().pause(dlistener);
        }
    }

    public void unBindService() {
        FileDownloader.getImpl().unBindService();
    }


    /**
     * Each listener captures callBack, flagid and txt, so every event reaches the caller with the
     * id it was started under. With a null callBack the task still runs, but its events go
     * nowhere.
     */
    private FileDownloadListener fileDownloadListener(FileDownLoaderCallBack callBack, String flagid, String txt) {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (null != callBack) {
                    callBack.pending(task, soFarBytes, totalBytes, flagid, txt);
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (null != callBack) {
                    callBack.progress(task, soFarBytes, totalBytes, flagid);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (null != callBack) {
                    callBack.completed(task, flagid);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (null != callBack) {
                    callBack.pause(task, soFarBytes, totalBytes, flagid);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (null != callBack) {
                    callBack.error(task, e, flagid);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (null != callBack) {
                    callBack.warn(task, flagid);
                }
            }
        };
    }
}
