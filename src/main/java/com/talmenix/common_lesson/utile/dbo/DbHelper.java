/*
 * Stores and reads app data in SQLite through the helper's writable database, passing parameters
 * in and rows out as JSON. Generic methods run any query, statement or insert. Most methods manage
 * lessonDownInfo, the download records found by ItemId, by FileName or by the Lid group, and the
 * last two keep one schedule value per vid in liveschedule. Records enter through AddDownList or
 * setVoidKey2, and the update methods change only rows that already exist. Every method asks the
 * helper for the database again, and the helper is the only state shared between calls.
 */
package com.talmenix.common_lesson.utile.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper {
    /**
     * The one helper that every method asks for a writable database.
     */
    private DBOpenHepler dbOpenHepler;

    public DbHelper(Context context) {
        dbOpenHepler = new DBOpenHepler(context);
    }

    /**
     * Binds each element of json, in order, to a ? placeholder and returns one JSONObject per row,
     * mapping every column name to its value read as text. For example, "SELECT Name FROM t WHERE
     * Lid=?" with ["3"] gives [{"Name":"..."}]. If a JSONException occurs, -1 is appended after
     * any rows already collected, so callers must check elements for that marker.
     */
    public JSONArray GetJsonArray(String sql, JSONArray json) {
        JSONArray result = new JSONArray();
        SQLiteDatabase db;
        String[] parameter;
        Cursor cursor;
        JSONObject jsonObject;
        String[] columnNames;
        db = dbOpenHepler.getWritableDatabase();
        try {
            parameter = new String[json.length()];
            for (int i = 0; i < json.length(); i++)
                parameter[i] = json.getString(i);
            // rawQuery takes a String array, so every argument is bound as text, including
            // numbers.
            cursor = db.rawQuery(sql, parameter);
            while (cursor.moveToNext()) {
                jsonObject = new JSONObject();
                columnNames = cursor.getColumnNames();
                for (String columnName : columnNames)
                    jsonObject.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                result.put(jsonObject);
            }
            cursor.close();
        } catch (JSONException e) {
            result.put(-1);
        }
        return result;
    }

    /**
     * Returns 1 when the statement runs and 0 on any exception, which is printed and not rethrown.
     * Parameters are converted to strings before binding.
     */
    public int ExecSQL(String sql, JSONArray json) {
        int result = 0;
        try {
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            Object[] parameter = new Object[json.length()];
            for (int i = 0; i < json.length(); i++)
                parameter[i] = json.getString(i);
            db.execSQL(sql, parameter);
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each JSON key names a column and its value is stored as a string. The result is the row id
     * from insert, cast to int, and insert gives -1 when it fails. A JSONException gives 0
     * instead.
     */
    public int ExecInsert(String tableName, JSONObject json) {
        int result;
        try {
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            ContentValues cv = new ContentValues();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.getString(key);
                cv.put(key, value);
            }
            result = (int) db.insert(tableName, null, cv);
        } catch (JSONException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Inserts every object inside one transaction so that they commit together. The return value
     * is 0 on every path, so the caller learns nothing about the outcome from it.
     */
    public int ExecInsertTransaction(String tableName, JSONArray json) {
        try {
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < json.length(); i++) {
                ContentValues cv = new ContentValues();
                JSONObject item=json.getJSONObject(i);
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = item.getString(key);
                    cv.put(key, value);
                }
                // The row id from insert is not checked, and a row that fails to insert does not
                // stop the loop.
                db.insert(tableName, null, cv);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            // The transaction ends without being marked successful, so the inserts made so far are
            // rolled back.
            dbOpenHepler.getWritableDatabase().endTransaction();
        }
        return 0;
    }

    /**
     * Upserts each item by ItemId. Each item needs the keys Id, Name, FileName, Url and Taxis. For
     * example, {"Id":7,"Name":"A","FileName":"a.mp4","Url":"u","Taxis":2} with lid 3 inserts
     * ItemId 7 with DownloadedSize 0, an empty Key and FileUrl "_downloads/a.mp4". An existing row
     * keeps its DownloadedSize, Key and State.
     */
    public void AddDownList(JSONArray json,int lid){
        try {
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            db.beginTransaction();
            String sqlSelect = "SELECT COUNT(1) FROM lessonDownInfo WHERE ItemId=?";
            String sqlUpdate = "UPDATE lessonDownInfo SET Name=?,FileName=?,DownFileUrl=?,FileUrl=?,Lid=?,Taxis=? WHERE ItemId=?";
            String sqlInsert = "INSERT INTO lessonDownInfo(Name,FileName,DownloadedSize,Key,DownFileUrl,FileUrl,Lid,Taxis,ItemId) VALUES (?,?,?,?,?,?,?,?,?)";

            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                Cursor cursor = db.rawQuery(sqlSelect, new String[]{jsonObject.getString("Id")});
                int isCount = 0;
                if (cursor.moveToNext())
                    isCount = cursor.getInt(0);
                cursor.close();
                // The count from the SELECT decides between insert and update, so there is no
                // unique constraint on ItemId to rely on.
                if (isCount == 0)
                    db.execSQL(sqlInsert,new Object[]{jsonObject.getString("Name"),jsonObject.getString("FileName"),0,"",jsonObject.getString("Url"),"_downloads/"+jsonObject.getString("FileName"),lid,jsonObject.getInt("Taxis"),jsonObject.getInt("Id")});
                else
                    db.execSQL(sqlUpdate,new Object[]{jsonObject.getString("Name"),jsonObject.getString("FileName"),jsonObject.getString("Url"),"_downloads/"+jsonObject.getString("FileName"),lid,jsonObject.getInt("Taxis"),jsonObject.getInt("Id")});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }catch (Exception e){
            e.printStackTrace();
            dbOpenHepler.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Sets State on the rows with this ItemId. GetDownIdStr and GetDownList skip rows whose State
     * is 0.
     */
    public void UpdateDownStatic(int id,int state){
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        String sqlUpdate = "UPDATE lessonDownInfo SET State=? WHERE ItemId=?";
        db.execSQL(sqlUpdate,new Object[]{state,id});
    }


    /**
     * Returns ItemId and State as integers for each row of the group whose State is not 0, and an
     * empty array when there are none.
     */
    public JSONArray GetDownIdStr(int lid){
        JSONArray resultList=new JSONArray();
        String sql="SELECT ItemId,State FROM lessonDownInfo WHERE Lid=? AND State!=0";
        SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
        Cursor cursor=db.rawQuery(sql,new String[]{""+lid});
        while (cursor.moveToNext()){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("ItemId",cursor.getInt(cursor.getColumnIndex("ItemId")));
                jsonObject.put("State",cursor.getInt(cursor.getColumnIndex("State")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultList.put(jsonObject);
        }
        cursor.close();
        return resultList;
    }

    /**
     * Returns every distinct Lid in the table, read as strings.
     */
    public JSONArray GetDownLidList(){
        SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
        JSONArray list=new JSONArray();
        try {
            Cursor cursor=db.rawQuery("SELECT DISTINCT Lid FROM lessonDownInfo",new String[]{});
            while (cursor.moveToNext()){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("Lid",cursor.getString(cursor.getColumnIndex("Lid")));
                list.put(jsonObject);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the group's rows whose State is not 0, sorted by Taxis, with every column read as a
     * string. Each row is also printed and logged.
     */
    public JSONArray GetDownList(int lid){
        SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
        JSONArray list=new JSONArray();
        try {
            Cursor cursor=db.rawQuery("SELECT Id,Name,FileName,TotalSize,DownloadedSize,Key,DownFileUrl,FileUrl,Lid,Taxis,ItemId,State FROM lessonDownInfo WHERE Lid=? AND State!=0 ORDER BY Taxis",new String[]{""+lid});
            while (cursor.moveToNext()){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("Id",cursor.getString(cursor.getColumnIndex("Id")));
                jsonObject.put("Name",cursor.getString(cursor.getColumnIndex("Name")));
                jsonObject.put("FileName",cursor.getString(cursor.getColumnIndex("FileName")));
                jsonObject.put("TotalSize",cursor.getString(cursor.getColumnIndex("TotalSize")));
                jsonObject.put("DownloadedSize",cursor.getString(cursor.getColumnIndex("DownloadedSize")));
                jsonObject.put("Key",cursor.getString(cursor.getColumnIndex("Key")));
                jsonObject.put("DownFileUrl",cursor.getString(cursor.getColumnIndex("DownFileUrl")));
                jsonObject.put("FileUrl",cursor.getString(cursor.getColumnIndex("FileUrl")));
                jsonObject.put("Lid",cursor.getString(cursor.getColumnIndex("Lid")));
                jsonObject.put("Taxis",cursor.getString(cursor.getColumnIndex("Taxis")));
                jsonObject.put("ItemId",cursor.getString(cursor.getColumnIndex("ItemId")));
                jsonObject.put("State",cursor.getString(cursor.getColumnIndex("State")));
                list.put(jsonObject);
                System.out.print(jsonObject.toString());
                Log.v("data", jsonObject.toString());
            }
            cursor.close();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The DownloadedSize is written only when TotalSize is positive. For example, (0, 500, 7) sets
     * TotalSize to 0 on ItemId 7 and leaves DownloadedSize unchanged.
     */
    public void UpdateDownloadedSize(int TotalSize,int DownloadedSize,int id){
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
          if (TotalSize>0)
            db.execSQL("UPDATE lessonDownInfo SET TotalSize=?,DownloadedSize= ? WHERE ItemId=?",new Object[]{TotalSize,DownloadedSize,id});
        else
            db.execSQL("UPDATE lessonDownInfo SET TotalSize=? WHERE ItemId=?",new Object[]{TotalSize,id});
    }

    /**
     * Matches FileName exactly, so every row sharing that file name gets the same progress.
     */
    public void UpdateProgress(String fileName,int progress){
        SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
        db.execSQL("UPDATE lessonDownInfo SET Progress=? WHERE FileName = ?",new Object[]{progress,fileName});
    }

    /**
     * The loop keeps the value from the last matching row, and the result is 0 when no row
     * matches.
     */
    public int GetProgress(String fileName){
        int result=0;
        String sql="SELECT Progress FROM lessonDownInfo WHERE FileName = ?";
        SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
        Cursor cursor=db.rawQuery(sql,new String[]{fileName});
        while (cursor.moveToNext()){
            result=cursor.getInt(cursor.getColumnIndex("Progress"));
        }
        cursor.close();
        return result;
    }

    /**
     * LIKE treats % and _ in filename as wildcards, so several rows can match, and the last one
     * wins. The result is an empty string when nothing matches or a query fails.
     */
    public String GetVoideKey(String filename) {
        String result = "";
        try {
            String sql = "SELECT key FROM lessonDownInfo WHERE FileName LIKE ?";
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{filename});
            while (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Writes key onto every row whose FileName matches the LIKE pattern. It does not create a row
     * when none matches.
     */
    public void SetVoideKey(String filename, String key) {
        try {
            String sql = "UPDATE lessonDownInfo SET key=? WHERE FileName LIKE ?";
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            db.execSQL(sql, new Object[]{key, filename});
        }catch (SQLException e){
            e.printStackTrace();
        }

    }

    /**
     * The insert adds a row for this FileName unless a constraint conflict makes it skip. The
     * UPDATE then writes Name and key onto the rows that match FileName exactly, so existing rows
     * are refreshed either way.
     */
    public void setVoidKey2(String Name,String FileName,String key){
        try{
            SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
            db.execSQL("insert or ignore into lessonDownInfo(Name,FileName,key)values(?,?,?)",new Object[]{Name,FileName,key});
            db.execSQL("UPDATE lessonDownInfo SET Name=?,key=? WHERE FileName=?",new Object[]{Name,key,FileName});
        }catch (SQLException e){
            e.printStackTrace();
        }

    }
    /**
     * Deletes all rows whose FileName matches exactly, not by pattern.
     */
    public void deleteVoidkey(String FileName){

        try{
            String sql="delete from lessonDownInfo where FileName = ?";
            SQLiteDatabase db=dbOpenHepler.getWritableDatabase();
            db.execSQL(sql,new Object[]{FileName});
        }catch (SQLException e){
            e.printStackTrace();
        }

    }


    /**
     * Inserts or updates the schedule value for vid, choosing by a row count. The steps run
     * outside a transaction, and exceptions reach the caller.
     */
    public void SetVoideChedule(int vid, int chedule) {
       SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        int result = 0;
        String sql = "SELECT COUNT(1) FROM liveschedule WHERE vid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"" + vid});
        while (cursor.moveToNext())
            result  = cursor.getInt(0);
        cursor.close();
        if (result == 0) {
            db.execSQL("insert into liveschedule(vid,schedule)values(?,?)", new Object[]{vid,chedule});
        } else {
            db.execSQL("UPDATE liveschedule SET schedule=? WHERE vid=?", new Object[]{chedule, vid});
        }

    }

    /**
     * Returns the schedule value of the last row found for vid, or 0 when there is none or the
     * query fails.
     */
    public int GetVoideChedule(int vid) {
        int result = 0;
        try {
            String sql = "SELECT schedule FROM liveschedule WHERE vid=?";
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{vid + ""});
            while (cursor.moveToNext())
                result = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
