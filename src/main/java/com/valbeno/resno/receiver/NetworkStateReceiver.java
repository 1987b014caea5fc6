/*
 * On each broadcast it gets, checks connectivity through NetworkUtil and, only when a network is
 * connected, sends a NETWORK_OK broadcast; otherwise it does nothing.
 */
package com.valbeno.resno.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbeno.resno.util.NetworkUtil;

@SuppressLint("UnsafeProtectedBroadcastReceiver")
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isInternetConnected()) {
            context.sendBroadcast(new Intent("NETWORK_OK"));
        }
    }
}
