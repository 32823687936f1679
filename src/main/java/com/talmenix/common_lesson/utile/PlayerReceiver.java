/*
 * Dispatches three broadcast actions to two optional listeners, each set separately. Screen on and
 * screen off go to the screen listener. A connectivity change reads the active network and reports
 * it to the net listener. Either listener may be null, and its events are then dropped.
 */
package com.talmenix.common_lesson.utile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.vodplayerview.utils.ScreenStatusController;

/**
 * Passes connectivity changes to a NetChangeLisitener (availability, then 0 for mobile or 1 for
 * Wi-Fi) and screen on/off to a ScreenStatusListener. Other actions in the filter are ignored.
 */
public class PlayerReceiver extends BroadcastReceiver {

    public interface NetChangeLisitener {
        void getNetworkInfo(boolean isAvailable);

        void connetcType(int type);
    }

    /**
     * Both listeners stay null until their setters are called.
     */
    private NetChangeLisitener netChangeLisitener;
    private ScreenStatusController.ScreenStatusListener screenStatusListener;

    public void setOnNetChangeLisitener(NetChangeLisitener lisitener) {
        this.netChangeLisitener = lisitener;
    }

    public void setScreenStatusListener(ScreenStatusController.ScreenStatusListener listener) {
        this.screenStatusListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (screenStatusListener != null) {
                screenStatusListener.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (screenStatusListener != null) {
                screenStatusListener.onScreenOff();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A local copy keeps the null check and the calls below on the same listener.
            NetChangeLisitener lisitener = netChangeLisitener;
            if (lisitener == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both count as unavailable.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean available = info != null && info.isConnected();
            lisitener.getNetworkInfo(available);
            // Only Wi-Fi and mobile give a type. For example, connected Wi-Fi calls
            // getNetworkInfo(true) then connetcType(1), no network calls only
            // getNetworkInfo(false), and another connected type gives no connetcType call.
            if (available) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    lisitener.connetcType(1);
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    lisitener.connetcType(0);
                }
            }
        }
    }
}
