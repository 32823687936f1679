/*
 * Declares the WeChat pay callback activity; all handling is inherited from the base class.
 */
package com.welvoza.zyysks.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
