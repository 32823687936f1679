/*
 * Pairs each constant with a fixed text that getMsg returns.
 */
package com.welvoza.zyysks.enums;

public enum AppEnum {
    WX_AUTH_APP_ID("YOUR_WX_AUTH_APP_ID"),
    WX_MINI_USERNAME("YOUR_WX_MINI_USERNAME");

    private final String msg;

    AppEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
