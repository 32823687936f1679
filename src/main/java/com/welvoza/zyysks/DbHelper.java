/*
 * Wraps a local SQLite database for two jobs: generic JSON-parameterised queries and writes, and
 * bookkeeping for the lessonDownInfo table (download rows per lesson Lid with their state, sizes,
 * progress and per-file key), plus a liveschedule table holding one schedule value per vid. Every
 * method gets a writable database from the single DBOpenHepler the constructor creates, and none
 * of them closes it. Query results come back as JSONArrays of JSONObjects keyed by column name,
 * mostly with values read as text. Most failures are caught and printed, and a method then returns
 * 0, -1, "" or a partial or empty array instead of throwing. AddDownList creates or refreshes rows
 * by ItemId, and the other methods find those rows again by ItemId, Lid or FileName.
 */
package com.welvoza.zyysks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talmenix.common_lesson.utile.dbo.DBOpenHepler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper {
    private DBOpenHepler dbOpenHepler;
    public DbHelper(Context context) {
        super();
        dbOpenHepler = new DBOpenHepler(context);
    }
    /**
     * Runs a SELECT whose ? arguments come from json, each converted with getString, and turns
     * every row into a JSONObject that maps column name to the column's text. If reading json
     * throws JSONException, -1 is appended after any rows already gathered, so a trailing -1 marks
     * failure. SQL errors are not caught here and reach the caller.
     */
    public JSONArray GetJsonArray(String sql, JSONArray json) {
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
        try {
            String[] parameter = new String[json.length()];
            for (int i = 0; i < json.length(); i++) {
                parameter[i] = json.getString(i);
            }
            Cursor cursor = database.rawQuery(sql, parameter);
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                for (String columnname : cursor.getColumnNames()) {
                    // getString returns SQL NULL as Java null, and putting null into a JSONObject
                    // removes the key, so NULL columns are missing from the row object rather than
                    // present as null.
                    jsonObject.put(columnname, cursor.getString(cursor.getColumnIndex(columnname)));
                }
                jsonArray.put(jsonObject);
            }
            cursor.close();
        } catch (JSONException e) {
            jsonArray.put(-1);
        }
        return jsonArray;
    }

    /**
     * Runs a non-query statement with every argument passed as a string. Returns 1 once execSQL
     * completes, and 0 on any exception, which is printed rather than rethrown.
     */
    public int ExecSQL(String sql, JSONArray json) {
        int result = 0;
        try {
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            Object[] parameter = new Object[json.length()];
            for (int i = 0; i < json.length(); i++) {
                parameter[i] = json.getString(i);
            }
            database.execSQL(sql, parameter);
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts one row whose columns are the object's keys, with every value stored as the string
     * getString gives it (the number 5 is stored as "5"). Returns insert's row id cast to int,
     * which keeps only the low 32 bits of larger ids. The result is -1 when SQLite rejects the row
     * and 0 if a value cannot be read.
     */
    public int ExecInsert(String table, JSONObject jsonObject) {
        int result = 0;
        try {
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            ContentValues cv = new ContentValues();
            Iterator<?> itor = jsonObject.keys();
            while (itor.hasNext()) {
                String key = (String) itor.next();
                String value = jsonObject.getString(key);
                cv.put(key, value);
            }
            result = ((int) database.insert(table, null, cv));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts every object in jsonArray inside one transaction, building columns as ExecInsert
     * does. An insert that returns -1 does not stop the loop. Only a JSONException stops it, and
     * then the transaction ends without being marked successful, so none of the earlier inserts
     * are kept. Returns 1 after a commit and 0 otherwise.
     */
    public int ExecInsertTransaction(String table, JSONArray jsonArray) {
        int result = 0;
        try {
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            database.beginTransaction();
            for (int i = 0; i < jsonArray.length(); i++) {
                ContentValues cv = new ContentValues();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<?> itor = jsonObject.keys();
                while (itor.hasNext()) {
                    String key = (String) itor.next();
                    String value = jsonObject.getString(key);
                    cv.put(key, value);
                }
                database.insert(table, null, cv);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            result = 1;
        } catch (JSONException e) {
            e.printStackTrace();
            // database is local to the try block, so the helper is asked for the database again to
            // end the open transaction.
            dbOpenHepler.getWritableDatabase().endTransaction();
        }

        return result;
    }

    /**
     * Creates or refreshes one lessonDownInfo row per item, matched on ItemId = item Id, all in
     * one transaction. Example: for {Id:7, Name:"A", FileName:"a.mp4", Url:"u", Taxis:2} with lid
     * 3 and no row 7 yet, the inserted row has DownloadedSize 0, Key "", DownFileUrl "u", FileUrl
     * "_downloads/a.mp4", Lid 3 and Taxis 2. If row 7 exists, those fields except DownloadedSize
     * and Key are overwritten, and State is left as it was. Any exception, such as an item missing
     * a field, rolls back the whole batch.
     */
    public void AddDownList(JSONArray items, int lid) {
        try {
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            db.beginTransaction();
            String queryStr = "SELECT COUNT(1) FROM lessonDownInfo WHERE ItemId=?";
            String updateStr = "UPDATE lessonDownInfo SET Name=?,FileName=?,DownFileUrl=?,FileUrl=?,Lid=?,Taxis=? WHERE ItemId=?";
            String inserStr = "INSERT INTO lessonDownInfo(Name,FileName,DownloadedSize,Key,DownFileUrl,FileUrl,Lid,Taxis,ItemId) VALUES (?,?,?,?,?,?,?,?,?)";
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Cursor cursor = db.rawQuery(queryStr, new String[]{item.getString("Id")});
                int isCount = 0;
                // COUNT(1) yields a single row, so only its first column is read and the loop
                // stops there.
                while (cursor.moveToNext()) {
                    isCount = cursor.getInt(0);
                    break;
                }
                cursor.close();
                if (isCount == 0) {
                    db.execSQL(inserStr, new Object[]{item.getString("Name"), item.getString("FileName")
                            , 0, "", item.getString("Url")
                            , "_downloads/" + item.getString("FileName"), lid, item.getInt("Taxis"), item.getInt("Id")});
                } else {
                    db.execSQL(updateStr, new Object[]{item.getString("Name"), item.getString("FileName")
                            , item.getString("Url"), "_downloads/" + item.getString("FileName"), lid, item.getInt("Taxis"), item.getInt("Id")});
                }

            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            dbOpenHepler.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Sets State on the rows with this ItemId. Nothing is caught here, so SQL errors reach the
     * caller. GetDownIdStr and GetDownList return only rows whose State is not 0.
     */
    public void UpdateDownStatic(int id, int state) {
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        String updateStr = "UPDATE lessonDownInfo SET State=? WHERE ItemId=?";
        db.execSQL(updateStr, new Object[]{state, id});
    }

    /**
     * Lists ItemId and State as integers for lesson lid, leaving out rows with State 0. In SQL a
     * NULL State also fails State!=0, so those rows are left out as well. If a put fails, the
     * partly filled object is still added to the result.
     */
    public JSONArray GetDownIdStr(int lid) {
        JSONArray result = new JSONArray();
        String queryStr = "SELECT ItemId,State FROM lessonDownInfo WHERE Lid=? AND State!=0";
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        Cursor cursor = db.rawQuery(queryStr, new String[]{"" + lid});
        while (cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("ItemId", cursor.getInt(cursor.getColumnIndex("ItemId")));
                obj.put("State", cursor.getInt(cursor.getColumnIndex("State")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put(obj);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns each distinct Lid as {"Lid": text}. The array is empty when the table has no rows or
     * the query fails. A NULL Lid, as on rows created by setVoidKey2, gives an empty object.
     */
    public JSONArray GetDownLidList() {
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        JSONArray ja = new JSONArray();
        try {
            Cursor cursor = db.rawQuery("SELECT DISTINCT Lid FROM lessonDownInfo", new String[]{});
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("Lid", cursor.getString(cursor.getColumnIndex("Lid")));
                ja.put(obj);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ja;
    }

    /**
     * Returns full rows for lesson lid with a nonzero State, sorted by Taxis. Every column is read
     * as text, so numbers arrive as strings such as "2", and NULL columns are left out of the
     * object. Each row is also printed to stdout and logged under the tag "data".
     */
    public JSONArray GetDownList(int lid) {
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        JSONArray ja = new JSONArray();
        try {
            Cursor cursor = db.rawQuery("SELECT Id,Name,FileName,TotalSize,DownloadedSize,Key,DownFileUrl,FileUrl,Lid,Taxis,ItemId,State FROM lessonDownInfo WHERE Lid=? AND State!=0 ORDER BY Taxis"
                    , new String[]{"" + lid});
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("Id", cursor.getString(cursor.getColumnIndex("Id")));
                obj.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
                obj.put("FileName", cursor.getString(cursor.getColumnIndex("FileName")));
                obj.put("TotalSize", cursor.getString(cursor.getColumnIndex("TotalSize")));
                obj.put("DownloadedSize", cursor.getString(cursor.getColumnIndex("DownloadedSize")));
                obj.put("Key", cursor.getString(cursor.getColumnIndex("Key")));
                obj.put("DownFileUrl", cursor.getString(cursor.getColumnIndex("DownFileUrl")));
                obj.put("FileUrl", cursor.getString(cursor.getColumnIndex("FileUrl")));
                obj.put("Lid", cursor.getString(cursor.getColumnIndex("Lid")));
                obj.put("Taxis", cursor.getString(cursor.getColumnIndex("Taxis")));
                obj.put("ItemId", cursor.getString(cursor.getColumnIndex("ItemId")));
                obj.put("State", cursor.getString(cursor.getColumnIndex("State")));
                ja.put(obj);
                System.out.print(obj.toString());
                Log.v("data",obj.toString());
            }
            cursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * Writes sizes to every row of lesson lid, not to a single item. For (100, 40, 3), TotalSize
     * becomes 100 and DownloadedSize becomes 40. When total is 0 or negative, only TotalSize is
     * written and downloadSize is ignored.
     */
    public void UpdateDownloadedSize(int total, int downloadSize, int lid) {
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        if (total > 0)
            db.execSQL("UPDATE lessonDownInfo SET TotalSize=?,DownloadedSize= ? WHERE Lid=?"
                    , new Object[]{total, downloadSize, lid});
        else
            db.execSQL("UPDATE lessonDownInfo SET TotalSize=? WHERE Lid=?", new Object[]{total, lid});
    }

    /**
     * Sets Progress on every row whose FileName equals filename exactly; GetProgress reads the
     * value back.
     */
    public void UpdateProgress(String filename, int progress) {
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        db.execSQL("UPDATE lessonDownInfo SET Progress=? WHERE FileName = ?"
                , new Object[]{progress, filename});
    }

    /**
     * Returns Progress from the last row that matches filename, or 0 when no row matches.
     */
    public int GetProgress(String filename) {
        int result = 0;
        String queryStr = "SELECT Progress FROM lessonDownInfo WHERE FileName = ?";
        SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
        Cursor cursor = db.rawQuery(queryStr, new String[]{filename});
        while (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex("Progress"));
        }
        cursor.close();
        return result;
    }

    /**
     * Reads key with LIKE, so matching ignores ASCII case and any % or _ in filename act as
     * wildcards. When several rows match, the last row's key wins. SQLite column names are
     * case-insensitive, so key is the Key column that AddDownList fills. Returns "" when nothing
     * matches or an exception is swallowed.
     */
    public String GetVoideKey(String filename) {
        String result = "";
        try {
            String sql = "SELECT key FROM lessonDownInfo WHERE FileName LIKE ?";
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, new String[]{filename});
            while (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Stores key on every row whose FileName matches under the same LIKE rules as GetVoideKey, so
     * a single call can update several rows. No row is created when none matches.
     */
    public void SetVoideKey(String filename, String key) {
        try {
            String sql = "UPDATE lessonDownInfo SET key=? WHERE FileName LIKE ?";
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            database.execSQL(sql, new Object[]{key, filename});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure a row for FileName exists, then sets its Name and key. INSERT OR IGNORE skips the
     * insert only when a constraint would be broken, so it is the UPDATE that writes Name and key
     * onto every row with exactly this FileName, whether old or just inserted. A row created here
     * gets no Lid or State from this statement.
     */
    public void setVoidKey2(String name, String FileName, String vodekey) {
        try {
            SQLiteDatabase db = dbOpenHepler.getWritableDatabase();
            db.execSQL("insert or ignore into lessonDownInfo(Name,FileName,key)" +
                    "values(?,?,?)", new Object[]{name, FileName, vodekey});
            db.execSQL("UPDATE lessonDownInfo SET Name=?,key=? WHERE FileName=?", new Object[]{name, vodekey, FileName});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all rows whose FileName equals filename exactly, which discards their key, progress
     * and state with them.
     */
    public void deleteVoidkey(String filename) {
        try {
            String sql = "delete from lessonDownInfo where FileName = ?";
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            database.execSQL(sql, new Object[]{filename});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the schedule for vid: counts the rows with that vid, inserts a row when the count is
     * 0, and otherwise updates every matching row. Errors are not caught.
     */
    public void SetVoideChedule(int vid, int schedule){
        SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
        String sql = "SELECT COUNT(1) FROM liveschedule WHERE vid = ?";
        int result = 0;
        Cursor cursor = database.rawQuery(sql, new String[]{""+vid});
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        if(result==0){
            database.execSQL("insert into liveschedule(vid,schedule)values(?,?)", new Object[]{vid,schedule});
        }
        else {
            database.execSQL("UPDATE liveschedule SET schedule=? WHERE vid=?",new Object[]{schedule,vid});
        }
    }

    /**
     * Returns the schedule stored for vid, taking the last row if there are several, or 0 when
     * none exists or the query fails.
     */
    public int GetVoideChedule(int vid){
        int result = 0;
        try {
            String sql = "SELECT schedule FROM liveschedule WHERE vid=?";
            SQLiteDatabase database = dbOpenHepler.getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, new String[]{""+vid});
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
