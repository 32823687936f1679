/*
 * Opens the local SQLite database that holds download records and per-video schedule values.
 * SQLiteOpenHelper calls onCreate when the database is first created and onUpgrade when the stored
 * version is lower than the one given here.
 */
package com.welvoza.zyysks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHepler extends SQLiteOpenHelper {

	private static final String DATEBASENAME = "download.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases the next time
	 * they are opened.
	 */
	private static final int version = 3;


	public DBOpenHepler(Context context ){
		//CursorFactory设置为null,使用默认值
		super(context, DATEBASENAME, null, version);

	}


	/**
	 * Lets the caller choose the file name, cursor factory and version instead of the defaults.
	 */
	public DBOpenHepler(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// FileName is UNIQUE, so inserting a second row with the same file name fails.
		db.execSQL("CREATE TABLE if not exists lessonDownInfo" +
				"(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"Name VARCHAR(80) NOT NULL," +
				"FileName VARCHAR(80) NOT NULL UNIQUE ," +
				"TotalSize INTEGER," +
				"DownloadedSize INTEGER," +
				"Key VARCHAR(50)," +
				"DownFileUrl VARCHAR(80)," +
				"FileUrl VARCHAR(80)," +
				"Lid INTEGER," +
				"Taxis INTEGER," +
				"State INTEGER DEFAULT 0," +
				"ItemId INTEGER," +
				"Progress INTEGER DEFAULT 0)");

		db.execSQL("CREATE TABLE if not exists liveschedule " +
				"(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"vid INTEGER, " +
				"schedule INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates liveschedule only when it is absent; existing tables and rows are left
		// untouched.
		db.execSQL("CREATE TABLE if not exists liveschedule " +
							"(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
							"vid INTEGER, " +
							"schedule VARCHAR(20))");
	}


}
