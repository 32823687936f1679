/*
 * Carries one push message as a JSON string posted on EventBus.
 */
package com.welvoza.zyysks.alipush;

public class PushEvent {

    private String str;


    public PushEvent(String str) {
        this.str = str;

    }

    public String getStr() {
        return str;
    }
}
