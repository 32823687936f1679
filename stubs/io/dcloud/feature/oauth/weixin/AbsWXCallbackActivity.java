// Stand-in for the hybrid host's AbsWXCallbackActivity: the screen WeChat answers to. It reads WeChat's
// intent with the served open SDK, passes it on as the old SDK's beans to onReq/onResp, and finishes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class AbsWXCallbackActivity extends Activity {

    private final IWXAPIEventHandler handler = new IWXAPIEventHandler() {
        @Override
        public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
            BaseReq r = new BaseReq();
            r.transaction = req.transaction;
            r.openId = req.openId;
            AbsWXCallbackActivity.this.onReq(r);
        }

        @Override
        public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
            BaseResp r;
            if (resp instanceof com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) {
                com.tencent.mm.opensdk.modelmsg.SendAuth.Resp in = (com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) resp;
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = in.code;
                auth.state = in.state;
                auth.url = in.url;
                auth.lang = in.lang;
                auth.country = in.country;
                r = auth;
            } else {
                r = new BaseResp();
            }
            r.errCode = resp.errCode;
            r.errStr = resp.errStr;
            r.transaction = resp.transaction;
            r.openId = resp.openId;
            AbsWXCallbackActivity.this.onResp(r);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, handler)) {
            finish();
        }
    }

    public void onReq(BaseReq req) {
        finish();
    }

    public void onResp(BaseResp resp) {
        finish();
    }
}
