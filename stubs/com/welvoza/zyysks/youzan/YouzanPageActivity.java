// Stand-in for the store's in-app shop page (有赞), the store's own shop and payment service, which no
// registry serves. It shows the url it is started with and, each time its page loads (when it is
// shown), reports as the store's page does: a YouzanEvent of type "refresh" with the url as data.
// It answers unpaid: no order is ever paid and it posts no paid event. Back closes it.
package com.welvoza.zyysks.youzan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

public class YouzanPageActivity extends Activity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        TextView page = new TextView(this);
        page.setText(url);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YouzanEvent event = new YouzanEvent();
        event.setType("refresh");
        event.setData(url);
        EventBus.getDefault().post(event);
    }
}
