/*
 * Reads and writes two SQLite tables through one DBOpenHepler. filedownlog holds one record per
 * downloaded file, matched by downpath or pid. downloadinglog holds per-thread progress matched by
 * downpath and threadid. Per-thread rows must be inserted with saveThreadLog before update can
 * change them, and deleteThreadLog clears them by URL. Most methods print and swallow
 * SQLException, but getData throws, and updateFileLog and update throw if the database cannot be
 * opened.
 */
package com.talmenix.common_lesson.utile;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talmenix.common_lesson.model.DownLoadBean;
import com.talmenix.common_lesson.utile.dbo.DBOpenHepler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileService {
    /**
     * Shared by every method; the helper hands back its cached database, and after closeDB it
     * opens a new one on the next call.
     */
    private DBOpenHepler openHelper;

    public FileService(Context context) {
        openHelper = new DBOpenHepler(context);
    }

    /**
     * 删除文件下载记录
     *
     * @param downpath 下载路径
     */
    public void delete(String downpath) {

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            // Deletes every filedownlog row with this downpath; downloadinglog rows for the same
            // URL are left until deleteThreadLog runs.
            db.execSQL("delete from filedownlog where downpath=?",new Object[]{downpath});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存文件下载记录到数据库
     *
     * @param downpath   下载路径
     * @param filesize   文件大小
     * @param savepath   文件保存路径
     * @param downtype   下载类型
     * @param downlength 已经下载的数据长度
     */
    public void save(String downpath,String pid, int filesize, String title,String savepath,String filename,
                     int downtype, int downlength,String lessonid) {
        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            // There is no unique constraint on downpath or pid, so saving the same file twice adds
            // a second row, and both rows are returned by the queries.
            db.execSQL(
                    "insert into filedownlog(downpath,pid,filesize,title,savepath,filename,downtype,downlength,lessonid) " +
                    "values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{downpath,pid,filesize,title,savepath,filename,downtype,downlength,lessonid});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新文件下载记录
     *
     * @param downpath   下载路径
     * @param downlength 已经下载的数据长度
     */
    public void updateFileLog(String downpath, int downlength,int filesize) {
        // This call is outside the try, so a failure to open the database propagates to the
        // caller.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(
                "update filedownlog set downlength = ?,filesize = ? where downpath = ?",
                new Object[]{downlength,filesize,downpath});
            // Only when this is reached does endTransaction commit; after a caught SQLException
            // the update is rolled back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * 删除文件下载记录
     * @param pid 下载记录id
     */
    public void deleteById(String pid) {

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            // Removes every row with this pid, including duplicates left by repeated save calls.
            db.execSQL("delete from filedownlog where pid=?", new Object[]{pid});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新文件下载类型
     * @param type 类型
     */
    public void updateDownLoadType(String pid, String type) {

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            // type arrives as a String, but the INTEGER column affinity stores a numeric string
            // such as "2" as the number 2, so getDownList still matches it.
            db.execSQL("update filedownlog set downtype = ? where pid=?",
                    new Object[]{type,pid});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询班课下的所有视频内容
     * @param lessonid 班课id
     */
    public List<DownLoadBean> getAllData(String lessonid){
        List<DownLoadBean> list = new ArrayList<>();
        try {
            // Returns an empty list when no row matches or when any exception is thrown while
            // reading.
            String sql = "SELECT * FROM filedownlog WHERE lessonid = ?";
            SQLiteDatabase db = openHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{lessonid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownLoadBean downloadBean = new DownLoadBean();
                    downloadBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
                    downloadBean.setUrl(cursor.getString(cursor.getColumnIndex("downpath")));
                    downloadBean.setDowntype(cursor.getInt(cursor.getColumnIndex("downtype")));
                    downloadBean.setMaxSize(cursor.getInt(cursor.getColumnIndex("filesize")));
                    downloadBean.setDownLoadSize(cursor.getInt(cursor.getColumnIndex("downlength")));
                    // The row's autoincrement id goes into tid, while pid goes into the bean's id.
                    downloadBean.setTid(cursor.getInt(cursor.getColumnIndex("id")));
                    downloadBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    downloadBean.setSavepath(cursor.getString(cursor.getColumnIndex("savepath")));
                    downloadBean.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                    list.add(downloadBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 获取下载列表
     *
     */
    public List<DownLoadBean> getDownList() {
        List<DownLoadBean> list = new ArrayList<>();
        try {
            String sql = "SELECT * FROM filedownlog WHERE downtype = ?";
            SQLiteDatabase db = openHelper.getWritableDatabase();
            // Only rows whose downtype is 2 are returned.
            Cursor cursor = db.rawQuery(sql, new String[]{"2"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownLoadBean downloadBean = new DownLoadBean();
                    downloadBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
                    downloadBean.setUrl(cursor.getString(cursor.getColumnIndex("downpath")));
                    downloadBean.setDowntype(cursor.getInt(cursor.getColumnIndex("downtype")));
                    downloadBean.setMaxSize(cursor.getInt(cursor.getColumnIndex("filesize")));
                    downloadBean.setDownLoadSize(cursor.getInt(cursor.getColumnIndex("downlength")));
                    downloadBean.setTid(cursor.getInt(cursor.getColumnIndex("id")));
                    downloadBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    downloadBean.setSavepath(cursor.getString(cursor.getColumnIndex("savepath")));
                    downloadBean.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
                    list.add(downloadBean);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 查询子线程下载记录
     *
     * @param path 下载路径
     */
    public Map<Integer, Integer> getData(String path) {
        // Not wrapped in a try, so database errors reach the caller instead of yielding an empty
        // map.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select threadid, downlength from downloadinglog where downpath=?",
                new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            // Keys are threadid and values are downlength. If two rows share a threadid, the later
            // one read replaces the earlier.
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    /**
     * 更新子线程下载记录
     *
     * @param path     下载路径
     * @param threadId 线程id
     * @param pos      已经下载的数据长度
     */
    public void update(String path, int threadId, int pos) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Changes only rows that already exist; if saveThreadLog has not run for this path and
            // thread, no row matches and nothing is stored.
            db.execSQL(
                    "update downloadinglog set downlength=? where downpath=? and threadid=?",
                    new Object[]{pos, path, threadId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除子线程下载记录
     *
     * @param downLoadUrl 下载路径
     */
    public void deleteThreadLog(String downLoadUrl) {

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            db.execSQL("delete from downloadinglog where downpath=?",
                    new Object[]{downLoadUrl});
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存子线程下载记录到数据库
     *
     * @param downpath 下载路径
     * @param map      线程id与已下载长度
     */
    public void saveThreadLog(String downpath, Map<Integer, Integer> map) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All inserts run in one transaction, so a failure on any entry commits none of them;
            // an empty map commits an empty transaction.
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                db.execSQL(
                        "insert into downloadinglog(downpath, threadid, downlength) values(?,?,?)",
                        new Object[]{downpath, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void closeDB() {
        try {
            // Gets the database first so there is an instance to close, which may open it only to
            // close it.
            SQLiteDatabase db = openHelper.getWritableDatabase();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
