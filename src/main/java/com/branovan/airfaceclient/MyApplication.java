/*
 * Registers one NetWorkChangReceiver on the Application context when the process starts, for Wi-Fi
 * state and connectivity change broadcasts, so it stays registered for the life of the process.
 */
package com.branovan.airfaceclient;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.branovan.airfaceclient.receiver.NetWorkChangReceiver;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetWorkChangReceiver(), filter);
    }
}
