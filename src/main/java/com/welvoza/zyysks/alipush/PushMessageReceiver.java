/*
 * Receives a push broadcast, stores it as an unprocessed row through PushDB and posts it on the
 * default EventBus as a PushEvent. The JSON posted has the same keys as a row from getNotDonePush:
 * Id, timer, title, summary and every key of the extras.
 */
package com.welvoza.zyysks.alipush;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talmenix.util.Util;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extras = intent.getStringExtra("extras");
        // An empty or missing extras becomes "{}", so the json column always holds parseable text
        // for getNotDonePush.
        if (TextUtils.isEmpty(extras)) extras = "{}";
        // timer is the string Util.getCurrentDate gives for the "yyyy-MM-dd HH:mm:ss" pattern.
        String timer = Util.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("summary", summary);
        cv.put("json", extras);
        cv.put("timer", timer);
        // "0" marks the row unprocessed, which is what getNotDonePush("0") selects.
        cv.put("isexec", "0");
        // id is the inserted row id, or -1 or 0 when the insert failed; the event is posted with
        // it either way.
        int id = new PushDB(context).add("PushMsgTable", cv);
        // same shape as a row of GetPushList: Id, timer, title, summary and the extras' keys
        JSONObject push = new JSONObject();
        try {
            push.put("Id", String.valueOf(id));
            push.put("timer", timer);
            push.put("title", title);
            push.put("summary", summary);
            // If extras is not valid JSON, the fields above stay in the event and the extras keys
            // are skipped.
            JSONObject json = new JSONObject(extras);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                push.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even after a JSON error, carrying whatever fields were set by then.
        EventBus.getDefault().post(new PushEvent(push.toString()));
    }
}
