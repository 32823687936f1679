/*
 * Wraps FileDownloader and tracks each started download's listener in a map keyed by the caller's
 * flagid, so a download can later be paused by that id. startDownLoadFileSingle builds a listener
 * that relays FileDownloader callbacks to a FileDownLoaderCallBack tagged with flagid, starts the
 * task and records the listener. Entries leave the map when the download completes or fails, or
 * when pauseDownLoadFile or clear finds them. The map is a plain HashMap shared by these methods
 * and by the listener callbacks, all on one instance obtained through getInstance.
 */
package com.talmenix.common_lesson.manager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileDownloaderManager {

    /**
     * flagid to listener; starting again with the same flagid replaces the earlier entry, because
     * HashMap.put overwrites.
     */
    private Map<String, FileDownloadListener> map = new HashMap<String, FileDownloadListener>();

    public static FileDownloaderManager instance = null;

    private FileDownloaderManager() {

    }

    //单例模式获取FileDownloaderManager的实例
    public static synchronized FileDownloaderManager getInstance() {

        // Creates the single instance on first call and returns the same object on every later
        // call.
        if (null == instance) {
            synchronized (FileDownloaderManager.class) {
                if (null == instance) {
                    instance = new FileDownloaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 文件下载
     *
     * @param url      文件url
     * @param fileUri  文件保存路径
     * @param callBack 文件下载回调回调
     * @param flagid   当前下载标识
     */
    public void startDownLoadFileSingle(String url, String fileUri, FileDownLoaderCallBack callBack, String
            flagid,
                                        String txt) {
        // Built first so the same listener object is both attached to the task and stored for
        // later pausing.
        FileDownloadListener mListener = fileDownloadListener(callBack, flagid, txt);

        FileDownloader.getImpl().create(url)
                .setPath(fileUri)
                .setListener(mListener)
                .start();
        map.put(flagid, mListener);
    }


    /**
     * 停止下载
     *
     * @param flagid 当前下载任务，标识
     */
    public void pauseDownLoadFile(FileDownLoaderCallBack callBack, String flagid) {
        String tempid = null;
        FileDownloadListener dlistener = null;
        // Walks the entries for a key equal to flagid; once it is found the entry is removed,
        // FileDownloader pauses the tasks using its listener, and the loop stops. An unknown
        // flagid pauses nothing.
        Iterator<Map.Entry<String, FileDownloadListener>> iter = map.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FileDownloadListener> entry = iter.next();

            String key = entry.getKey();
            // A null flagid never matches, since equals(null) is false.
            if (key.equals(flagid)) {
                tempid = key;
                dlistener = entry.getValue();
            }
            map.remove(tempid);
            if (dlistener != null) {
                FileDownloader.getImpl().pause(dlistener);
                break;
            }
        }


    }


    /**
     * 停止全部下载
     */
    public void pauseAll() {
        // Pauses every FileDownloader task but leaves the map entries in place.
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * 停止下载
     *
     * @param callBack  回调文件下载状态
     * @param flagid    当前下载任务，标识
     * @param fileUrl:  文件下载的URI
     */
    public void clear(FileDownLoaderCallBack callBack, String flagid, String fileUrl) {
        String tempid = null;
        FileDownloadListener dlistener = null;
        // Performs the same lookup, removal and pause as pauseDownLoadFile.
        Iterator<Map.Entry<String, FileDownloadListener>> iter = map.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FileDownloadListener> entry = iter.next();

            String key = entry.getKey();
            if (key.equals(flagid)) {
                tempid = key;
                dlistener = entry.getValue();
            }
            map.remove(tempid);
            if (dlistener != null) {
                FileDownloader.getImpl().pause(dlistener);
                break;
            }
        }


    }


    /**
     * 您可以随时使用下面的方法来解除FileDownloader本身在当前进程的服务的绑定
     */
    public void unBindService() {
        // Unbinds FileDownloader's service in this process.
        FileDownloader.getImpl().unBindService();
    }

    /**
     * 文件下载回调接口
     */
    public interface FileDownLoaderCallBack {

        //等待
        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes, String
                flagid, String txt);
        //部分进度跟新
        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagid);
        //下载完成
        void completed(BaseDownloadTask task, String flagid);
        //暂停
        void pause(BaseDownloadTask task, int soFarBytes, int totalBytes, String flagid);
        //错误的
        void error(BaseDownloadTask task, Throwable e, String flagid);
        //警告
        void warn(BaseDownloadTask task, String flagid);
    }

    /**
     * 将下载状态转发给回调的监听
     *
     * @return 文件下载监听
     */
    private FileDownloadListener fileDownloadListener(final FileDownLoaderCallBack callBack,
                                                      final String flagid, final String txt) {
        // Each listener captures callBack, flagid and txt; a null callBack is tolerated, and map
        // cleanup still runs.
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (callBack != null) {
                    // Only the pending callback receives txt.
                    callBack.pending(task, soFarBytes, totalBytes, flagid, txt);
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (callBack != null) {
                    callBack.progress(task, soFarBytes, totalBytes, flagid);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Completion drops the entry, so a finished flagid can no longer be paused through
                // this manager.
                map.remove(flagid);
                if (callBack != null) {
                    callBack.completed(task, flagid);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (callBack != null) {
                    // The library's paused event is forwarded as the callback's pause method.
                    callBack.pause(task, soFarBytes, totalBytes, flagid);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed download is removed from the map just as a completed one is.
                map.remove(flagid);
                if (callBack != null) {
                    callBack.error(task, e, flagid);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (callBack != null) {
                    callBack.warn(task, flagid);
                }

            }

        };

    }

}
