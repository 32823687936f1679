/*
 * Fastjson object whose putValue returns itself, so message frames can be built in one chained
 * expression.
 */
package com.talmenix.util;

import com.alibaba.fastjson.JSONObject;

public class MyJSONObject extends JSONObject{

    public MyJSONObject putValue(String key, Object value) {
        super.put(key,value);
        return this;
    }
}
