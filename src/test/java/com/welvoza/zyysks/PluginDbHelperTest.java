package com.welvoza.zyysks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginDbHelperTest {

    @Test
    public void execSqlCreatesRowThatGetJsonArrayReturns() throws Exception {
        TestHost host = new TestHost();
        PluginDbHelper db = new PluginDbHelper();
        host.call(db, "SyncExecSQL", "[\"c1\",\"CREATE TABLE note(id INTEGER PRIMARY KEY, text TEXT)\",[]]");
        host.call(db, "SyncExecSQL", "[\"c2\",\"INSERT INTO note(text) VALUES (?)\",[\"hello\"]]");
        assertEquals("hostBridge.callback(\"c2\", 1, {\"status\":\"success\"}, false);", host.lastScript());
        host.call(db, "SyncGetJsonArray", "[\"c3\",\"SELECT * FROM note\",[]]");
        assertEquals("hostBridge.callback(\"c3\", 1, {\"status\":\"success\",\"data\":[{\"id\":\"1\",\"text\":\"hello\"}]}, false);",
                host.lastScript());
    }
}
