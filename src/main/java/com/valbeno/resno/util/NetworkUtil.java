/*
 * Reports whether the device has a connected network by reading ConnectivityManager through
 * Main.appContext, which must be set before the first call.
 */
package com.valbeno.resno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valbeno.resno.Main;

public class NetworkUtil {
    public static boolean isInternetConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Main.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Tries Wi-Fi, then mobile, then the active network; the first connected one returns true,
        // and if none is connected the result is false.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected())
            return true;

        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected())
            return true;

        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
