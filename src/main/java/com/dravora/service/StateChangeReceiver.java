package com.dravora.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dravora.util.AppUtil;
import com.dravora.util.LogUtil;

/**
 * 网络和蓝牙状态: turns the system's connectivity and Bluetooth changes into the app's local
 * broadcasts com.dravora.net.connected / com.dravora.net.not.connected and com.dravora.bluetooth.on /
 * com.dravora.bluetooth.off, which the main screen's status tips wait for. The application registers
 * it while it runs: from API 24 on, connectivity changes reach only receivers registered at run time.
 */
public class StateChangeReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            action = AppUtil.isNetworkConnected(context) ? "com.dravora.net.connected" : "com.dravora.net.not.connected";
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                action = "com.dravora.bluetooth.on";
            } else if (state == BluetoothAdapter.STATE_OFF) {
                action = "com.dravora.bluetooth.off";
            }
        }
        if (action != null) {
            LogUtil.e("系统状态改变 -->" + action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
