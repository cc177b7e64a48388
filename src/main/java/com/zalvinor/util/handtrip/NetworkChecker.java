/*
 * Reports whether the device is online, returning true when either the Wi-Fi state or the mobile
 * network state is CONNECTED.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Simple helper class to check network connection.
 */
public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;

        // Any exception from the mobile lookup, for example on a device without mobile network
        // info, leaves the state UNKNOWN, so Wi-Fi alone decides the result.
        try {
            mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return wifiState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTED;
    }
}
