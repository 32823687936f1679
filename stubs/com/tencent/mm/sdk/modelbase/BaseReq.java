// Stand-in for the old WeChat SDK's BaseReq: a plain bean of a request WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String transaction;
    public String openId;
}
