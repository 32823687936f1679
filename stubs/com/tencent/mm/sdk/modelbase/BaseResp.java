// Stand-in for the old WeChat SDK's BaseResp: a plain bean of WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
}
