/*
 * Receives WeChat SDK callbacks and sends each response two ways: as a WXCallBackEvent on the
 * default EventBus, and to one static WXCallback if one is registered. A caller registers a
 * WXCallback before the request, then blocks on getSyncBaseResp, which polls the field that onResp
 * fills.
 */
package com.welvoza.zyysks.wxapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AbsWXCallbackActivity {
    /**
     * Only one callback is held; setting another replaces it, and it stays set after a response
     * arrives.
     */
    private static WXCallback wxCallback;

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        EventBus.getDefault().post(new WXCallBackEvent(baseResp));
        if (wxCallback != null) {
            wxCallback.onResp(baseResp);
        }
        super.onResp(baseResp);
    }

    public static void setWxCallback(WXCallback wxCallback) {
        WXEntryActivity.wxCallback = wxCallback;
    }

    public static class WXCallback {
        /**
         * Volatile so the polling thread sees the value written by the callback thread.
         */
        private volatile BaseResp baseResp;

        void onResp(BaseResp baseResp) {
            this.baseResp = baseResp;
        }

        /**
         * Polls every 100 ms until a response arrives or the timeout (in seconds) has passed;
         * returns null on timeout, or when the waiting thread is interrupted (its interrupt status is kept).
         */
        public BaseResp getSyncBaseResp(int timeout) {
            long beginTime = System.currentTimeMillis();
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                if (baseResp != null) {
                    return baseResp;
                }
                // Example: timeout 5 gives a 5000 ms limit, checked after each sleep, so about 100
                // ms more may pass.
                if (System.currentTimeMillis() - beginTime > timeout * 1000) {
                    return null;
                }
            }
        }

        public BaseResp getBaseResp() {
            return baseResp;
        }
    }
}
