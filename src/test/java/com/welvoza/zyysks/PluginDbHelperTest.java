/*
 * Runs the database plugin's calls through TestHost as the page would, then checks the callback
 * scripts or reads the database directly through DbHelper. The plugin works on the same database
 * that DbHelper opens for the page, so rows written by one call are seen by the next and by the
 * direct reads. The tests cover plain SQL with bound arguments, single and batched inserts,
 * rollback of a failed batch, and the download-record calls keyed by list id and item id.
 */
package com.welvoza.zyysks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginDbHelperTest {

    private final TestHost host = new TestHost();
    /**
     * A fresh plugin and host per test; the tests expect no table to exist at start.
     */
    private final PluginDbHelper db = new PluginDbHelper();

    @Test
    public void execSqlCreatesRowThatGetJsonArrayReturns() throws Exception {
        // Arguments are the callback id, the SQL text and an array of values bound to its ? marks.
        host.call(db, "SyncExecSQL", "[\"c1\",\"CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)\",[]]");
        host.call(db, "SyncExecSQL", "[\"c2\",\"INSERT INTO note(text) VALUES (?)\",[\"hello\"]]");
        assertEquals("hostBridge.callback(\"c2\", 1, {\"status\":\"success\"}, false);", host.lastScript());
        host.call(db, "SyncGetJsonArray", "[\"c3\",\"SELECT * FROM note\",[]]");
        // Every column value comes back as a JSON string, including the integer id.
        assertEquals("hostBridge.callback(\"c3\", 1, {\"status\":\"success\",\"data\":[{\"id\":\"1\",\"text\":\"hello\"}]}, false);",
                host.lastScript());
    }

    /** DbHelper.ExecSQL catches the SQL error (its result 0 is not passed on): the page still gets its callback. */
    @Test
    public void badSqlIsCaughtByExecSqlAndChangesNothing() throws Exception {
        host.call(db, "SyncExecSQL", "[\"c1\",\"CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)\",[]]");
        host.call(db, "SyncExecSQL", "[\"c2\",\"INSERT INTO note(text) VALUES (?)\",[\"kept\"]]");
        host.call(db, "SyncExecSQL", "[\"c3\",\"DELETE FROM no_such_table\",[]]");
        // Only the callback's start is checked, since its payload is not fixed here.
        assertTrue(host.lastScript().startsWith("hostBridge.callback(\"c3\", 1, "));
        host.call(db, "SyncGetJsonArray", "[\"c4\",\"SELECT text FROM note\",[]]");
        assertEquals("hostBridge.callback(\"c4\", 1, {\"status\":\"success\",\"data\":[{\"text\":\"kept\"}]}, false);",
                host.lastScript());
    }

    @Test
    public void insertAndTransactionAddRows() throws Exception {
        host.call(db, "SyncExecSQL", "[\"c1\",\"CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)\",[]]");
        host.call(db, "SyncExecInsert", "[\"c2\",\"note\",{\"text\":\"one\"}]");
        // The second row gives its own id 9, so ids 1 and 2 are assigned and then 9 is kept.
        host.call(db, "SyncExecInsertTransaction", "[\"c3\",\"note\",[{\"text\":\"two\"},{\"id\":\"9\",\"text\":\"nine\"}]]");
        assertEquals("hostBridge.callback(\"c3\", 1, {\"status\":\"success\"}, false);", host.lastScript());
        // Read back directly through DbHelper, ordered by id.
        assertEquals("[{\"id\":\"1\",\"text\":\"one\"},{\"id\":\"2\",\"text\":\"two\"},{\"id\":\"9\",\"text\":\"nine\"}]",
                new DbHelper(host.page).GetJsonArray("SELECT * FROM note ORDER BY id", new JSONArray()).toString());
    }

    /** A batch that fails part-way is rolled back and leaves download.db open to the next call (it stayed locked). */
    @Test
    public void failedBatchesRollBackAndLeaveTheDatabaseUsable() throws Exception {
        host.call(db, "SyncExecSQL", "[\"c1\",\"CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)\",[]]");
        // The second element is not a row object, so the batch fails after "a" and the check below
        // shows "a" was not kept.
        host.call(db, "SyncExecInsertTransaction", "[\"c2\",\"note\",[{\"text\":\"a\"},\"not a row\"]]");
        // Both items share the FileName "same.mp4", and the empty read below shows neither record
        // was kept.
        host.call(db, "SyncAddDownList", "[\"c3\",[{\"Id\":1,\"Name\":\"A\",\"FileName\":\"same.mp4\",\"Url\":\"u\",\"Taxis\":1},"
                + "{\"Id\":2,\"Name\":\"B\",\"FileName\":\"same.mp4\",\"Url\":\"u\",\"Taxis\":2}],5]");
        // This insert only succeeds if the failed batches left the database usable.
        host.call(db, "SyncExecInsert", "[\"c4\",\"note\",{\"text\":\"b\"}]");
        DbHelper helper = new DbHelper(host.page);
        assertEquals("[{\"text\":\"b\"}]", helper.GetJsonArray("SELECT text FROM note", new JSONArray()).toString());
        assertEquals("[]", helper.GetJsonArray("SELECT * FROM lessonDownInfo", new JSONArray()).toString());
    }

    @Test
    public void downloadRecordsAreAddedUpdatedAndListed() throws Exception {
        // List 201 gets three items whose Taxis values are 3, 1 and 2; list 202 gets one.
        host.call(db, "SyncAddDownList", "[\"a\",[" + item(11, "L1", 3) + "," + item(12, "L2", 1) + "," + item(13, "L3", 2) + "],201]");
        host.call(db, "SyncAddDownList", "[\"b\",[" + item(21, "M1", 1) + "],202]");
        host.call(db, "SyncGetDownList", "[\"c\",201]");
        // No record of list 201 is listed until its state has been set.
        assertEquals("hostBridge.callback(\"c\", 1, {\"status\":\"success\",\"list\":[]}, false);", host.lastScript());
        host.call(db, "SyncUpdateDownStatic", "[\"d\",11,1]");
        host.call(db, "SyncUpdateDownStatic", "[\"e\",12,2]");
        // Adding item 11 again changes its name but keeps its Id 1 and its state 1, as checked at
        // the end.
        host.call(db, "SyncAddDownList", "[\"f\",[" + item(11, "L1 new", 3) + "],201]");
        host.call(db, "SyncGetDownIdStr", "[\"g\",201]");
        // Only items 11 and 12, whose states were set, appear with their states; item 13 does not.
        assertEquals("hostBridge.callback(\"g\", 1, {\"status\":\"success\",\"Ids\":[{\"ItemId\":11,\"State\":1},{\"ItemId\":12,\"State\":2}]}, false);",
                host.lastScript());
        host.call(db, "SyncGetDownLidList", "[\"h\"]");
        // Both list ids are reported, although no state was set in list 202.
        assertEquals("hostBridge.callback(\"h\", 1, {\"status\":\"success\",\"list\":[{\"Lid\":\"201\"},{\"Lid\":\"202\"}]}, false);",
                host.lastScript());
        // Arguments are the total size 4096, the downloaded size 1024 and list 201; the record of
        // L2 shows these sizes below.
        host.call(db, "SyncUpdateDownloadedSize", "[\"i\",4096,1024,201]");
        host.call(db, "SyncGetDownList", "[\"j\",201]");
        // Strips the callback wrapper so only the payload object is parsed.
        JSONArray list = new JSONObject(host.lastScript().replaceAll("^[^{]*|, false\\);$", "")).getJSONArray("list");
        assertEquals(2, list.length());
        // L2 (Taxis 1) comes back before L1 (Taxis 3). FileUrl is built from the FileName and Key
        // starts out empty.
        assertEquals("{\"Id\":\"2\",\"Name\":\"L2\",\"FileName\":\"L2.mp4\",\"TotalSize\":\"4096\",\"DownloadedSize\":\"1024\",\"Key\":\"\","
                + "\"DownFileUrl\":\"http:\\/\\/h\\/L2.mp4\",\"FileUrl\":\"_downloads\\/L2.mp4\",\"Lid\":\"201\",\"Taxis\":\"1\",\"ItemId\":\"12\",\"State\":\"2\"}",
                list.get(0).toString());
        assertEquals("L1 new", list.getJSONObject(1).getString("Name"));
        assertEquals("1", list.getJSONObject(1).getString("Id"));
    }

    /** The key set for a downloaded file goes into its download record, which keeps its list, item and state. */
    @Test
    public void keyOfADownloadedFileKeepsItsRecord() throws Exception {
        host.call(db, "SyncAddDownList", "[\"a\",[" + item(11, "L1", 3) + "],201]");
        host.call(db, "SyncUpdateDownStatic", "[\"b\",11,2]");
        DbHelper helper = new DbHelper(host.page);
        helper.setVoidKey2("L1", "L1.mp4", "k1");
        // No record has the name L9, so a new row is created with State 0 and no list or item.
        helper.setVoidKey2("L9", "L9.mp4", "k9");
        assertEquals("[{\"Name\":\"L1\",\"Lid\":\"201\",\"ItemId\":\"11\",\"State\":\"2\",\"Key\":\"k1\"},"
                + "{\"Name\":\"L9\",\"State\":\"0\",\"Key\":\"k9\"}]",
                helper.GetJsonArray("SELECT Name,Lid,ItemId,State,Key FROM lessonDownInfo ORDER BY Id", new JSONArray()).toString());
    }

    private static String item(int id, String name, int taxis) {
        // Builds one download item whose FileName and Url are both derived from the name.
        return "{\"Id\":" + id + ",\"Name\":\"" + name + "\",\"FileName\":\"" + name + ".mp4\",\"Url\":\"http://h/" + name
                + ".mp4\",\"Taxis\":" + taxis + "}";
    }
}
