/*
 * Wraps the push.db database from PushDBHelper with insert, update and query helpers for the push
 * message table. Every method opens the writable database, catches any exception by printing it
 * and returns 0 or null instead of throwing. getNotDonePush turns rows into JSON objects whose
 * stored extras JSON is spread into top-level keys, matching the object PushMessageReceiver posts
 * for a new message.
 */
package com.welvoza.zyysks.alipush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDB {
    private static final String TABLE_NAME = "PushMsgTable";

    /**
     * One helper per PushDB; each method asks it for the database again, and nothing here closes
     * the database.
     */
    private PushDBHelper helper;


    public PushDB(Context context)
    {
        helper = new PushDBHelper(context);
    }


    /**
     * Inserts one column value into any named table; returns the new row id as int, SQLite's -1 on
     * failure, or 0 if an exception was thrown.
     */
    public int Insert(String Tablename,String key,String values) {
        int result =0;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(key, values);
            result = (int)db.insert(Tablename, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 增加一条记录
     */
    public int add(String Tablename,ContentValues cv) {
        int result =0;

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            result = (int)db.insert(Tablename, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 按标题更新记录
     */
    public int update(String Tablename,ContentValues cv, String title) 
    {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Every row whose title matches is updated, so repeated titles change together.
            int result =db.update(Tablename, cv, "title=?", new String[] {title});
            if (result != 0) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 means both "no row matched" and "error", since exceptions are swallowed.
        return 0;
    }

    /**
     * 按id更新一条记录
     */
    public int updateById(ContentValues cv, String Id)
    {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Always targets PushMsgTable, unlike update, which takes the table name.
            int result =db.update(TABLE_NAME, cv, "Id=?", new String[] {Id});
            if (result != 0) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The caller owns the returned cursor and must close it; null means the query failed.
     */
    public Cursor getAllPushMsg() {
        Cursor cursor =null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery("SELECT DISTINCT Id FROM "+ TABLE_NAME , new String[] {});
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按执行状态读取记录
     */
    public JSONArray getNotDonePush(String isDone) {
        JSONArray jsonArray =new JSONArray();
        Cursor cursor =null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery("SELECT Id,title,summary,json,timer FROM "+ TABLE_NAME +" WHERE isexec = ?",
                    new String[] {isDone});
            JSONObject jsonObject =null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    jsonObject =new JSONObject();
                    jsonObject.put("Id",cursor.getString(cursor.getColumnIndex("Id")));
                    jsonObject.put("timer",cursor.getString(cursor.getColumnIndex("timer")));
                    jsonObject.put("title",cursor.getString(cursor.getColumnIndex("title")));
                    jsonObject.put("summary",cursor.getString(cursor.getColumnIndex("summary")));
                    // The json column must hold valid JSON text; PushMessageReceiver stores "{}"
                    // when there were no extras.
                    JSONObject json =new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
                    Iterator<String> sIterator = json.keys();
                    String key =null;
                    while(sIterator.hasNext()){
                        key = sIterator.next();
                        // Extras keys are copied after the fixed fields, so a key named Id, timer,
                        // title or summary replaces that column's value.
                        jsonObject.put(key,json.getString(key));
                    }
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any bad row discards all rows read so far and returns null, not a partial array.
            return null;
        } finally {
            // Runs on both success and failure, so the cursor is closed before either return.
            if (cursor != null)
                cursor.close();
        }

        return jsonArray;
    }
}
