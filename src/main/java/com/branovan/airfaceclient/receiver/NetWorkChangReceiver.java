/*
 * Turns Android network broadcasts into EventBus MessageEvents for the rest of the app. A
 * CONNECTIVITY_ACTION intent whose NetworkInfo is both CONNECTED and available posts an event
 * coded MSG_NETWORK_ON; any other state of a non-null NetworkInfo posts MSG_NETWORK_OFF.
 * WIFI_STATE_CHANGED_ACTION intents are only logged and post nothing. Both action checks run
 * independently on every intent, and getConnectionType only supplies a label for the disconnect
 * log.
 */
package com.branovan.airfaceclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class NetWorkChangReceiver extends BroadcastReceiver {
    private static final String TAG = "NetWorkChangReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
            // If the intent lacks the extra, 0 is logged instead of a real state.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
        }
        //获取当前网络状态
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A null NetworkInfo ends handling with no event posted, so subscribers hear neither
            // on nor off for that broadcast.
            NetworkInfo net = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (net != null) {
                // Both logged values decide the branch below: a network that is CONNECTED but
                // reports unavailable falls through to the off branch and posts MSG_NETWORK_OFF.
                Log.i(TAG, "STATUS = " + net.getState() + ",isalailable = "+net.isAvailable());
                //若当前状态为已连接
                if (NetworkInfo.State.CONNECTED == net.getState() && net.isAvailable()) {
                    Log.i(TAG, "网络已连接");
                    // A new MessageEvent is built for each broadcast and posted to the default
                    // EventBus, so only subscribers registered there receive it.
                    MessageEvent messageEvent= new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_NETWORK_ON);
                    EventBus.getDefault().post(messageEvent);
                    if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                    }
                    else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }
                }
                //若当前状态为未连接
                else {
                    Log.i(TAG, "网络已断开");

                    // Only mobile and Wi-Fi types get a label; any other type logs an empty label
                    // before the suffix.
                    Log.i("TAG", (getConnectionType(net.getType()))+"断开");
                    MessageEvent messageEvent= new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_NETWORK_OFF);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        }
    }

    /**
     * 获取连接类型
     */
    private String getConnectionType(int type) {
        // Starts empty so types other than mobile and Wi-Fi, such as ethernet, return an empty
        // label rather than null.
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
