/*
 * Wraps a WeChat SDK response so it can be posted as an event and read back unchanged.
 */
package com.welvoza.zyysks.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallBackEvent {
    private BaseResp baseResp;

    public WXCallBackEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }
}
