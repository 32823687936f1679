/*
 * Creates and versions the download.db SQLite file that FileService reads and writes. onCreate
 * builds four tables on a fresh install, while onUpgrade, run when a stored database has a lower
 * version, only adds liveschedule if it is absent. Both use "if not exists", so rerunning either
 * one never fails on tables that are already present. The two-argument-free constructor fixes the
 * name and version; the four-argument one lets a caller choose its own.
 */
package com.talmenix.common_lesson.utile.dbo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite 打开数据库工具类
 */
public class DBOpenHepler extends SQLiteOpenHelper {
    private static final String DATEBASENAME = "download.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, not onCreate, the next time an
     * existing install opens the database.
     */
    private static final int version = 3;

    public DBOpenHepler(Context context) {
        super(context, DATEBASENAME, null, version);
    }

    public DBOpenHepler(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE if not exists lessonDownInfo(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
                        + "Name VARCHAR(80) NOT NULL,"
                        + "FileName VARCHAR(80) NOT NULL UNIQUE ,"
                        + "TotalSize INTEGER,"
                        + "DownloadedSize INTEGER,"
                        + "Key VARCHAR(50),"
                        + "DownFileUrl VARCHAR(80),"
                        + "FileUrl VARCHAR(80),"
                        + "Lid INTEGER,"
                        + "Taxis INTEGER,"
                        + "State INTEGER DEFAULT 0,"
                        + "ItemId INTEGER,"//课件id
                        + "Progress INTEGER DEFAULT 0"
                        + ")"
        );
        db.execSQL("CREATE TABLE if not exists liveschedule (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vid INTEGER, schedule INTEGER)");
        // One row per file download, read and written by FileService; downtype and downlength hold
        // state and progress.
        db.execSQL("CREATE TABLE if not exists filedownlog (id INTEGER PRIMARY KEY AUTOINCREMENT, downpath VARCHAR(100), pid VARCHAR(50), filesize INTEGER, title VARCHAR(100), savepath VARCHAR(200), filename VARCHAR(100), downtype INTEGER, downlength INTEGER, lessonid VARCHAR(50))");
        // One row per download thread for a URL, holding how far that thread has got;
        // FileService.getData turns these rows into a threadid-to-length map.
        db.execSQL("CREATE TABLE if not exists downloadinglog (id INTEGER PRIMARY KEY AUTOINCREMENT, downpath VARCHAR(100), threadid INTEGER, downlength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        // Upgraded installs get liveschedule with schedule as VARCHAR(20), while fresh installs
        // get INTEGER; no other table is created or changed here.
        db.execSQL("CREATE TABLE if not exists liveschedule (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vid INTEGER, schedule VARCHAR(20))");
    }
}
