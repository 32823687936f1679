// Stand-in for the hybrid host's AbsWXPayCallbackActivity: the screen WeChat Pay answers to; the app
// uses no payment, so it is a plain Activity.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
