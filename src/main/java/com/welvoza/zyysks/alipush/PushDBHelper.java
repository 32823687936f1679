/*
 * Creates and opens the SQLite file push.db at schema version 1 with the single table
 * PushMsgTable, used by PushDB and filled by PushMessageReceiver.
 */
package com.welvoza.zyysks.alipush;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDBHelper extends SQLiteOpenHelper
{
    private static final int version = 1;
    private static final String DATEBASENAME = "push.db";
    private static final String TABLE_NAME="PushMsgTable";

    public PushDBHelper(Context context)
    {
        super(context, DATEBASENAME, null, version);
    }

    /**
     * Lets a caller choose another file name, cursor factory and version instead of push.db at
     * version 1.
     */
    public PushDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // All columns except the auto-incrementing Id are text, so isexec holds "0" as a string,
        // not a number.
        String sql = "create table if not exists "+ TABLE_NAME +" (Id integer primary key autoincrement, title text, summary text,json text,timer text, isexec text)";
        db.execSQL(sql);
    }

    /**
     * Empty, so raising the version leaves an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
