/*
 * Reads the active network from ConnectivityManager and maps it to one of three status codes.
 * isConnected and isWifiConnected are thin tests on that code, so each call asks the system
 * afresh.
 */
package com.elvavia.android2.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks based on the active network. Status values: 0 not connected, 1 wifi,
 * 2 mobile (any other connected network counts as mobile).
 */
public class NetworkUtils {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which the check below treats as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            // For example, an Ethernet network returns 2.
            return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static boolean isConnected(Context context) {
        // Wifi and mobile both count as connected.
        return getConnectivityStatus(context) != TYPE_NOT_CONNECTED;
    }

    public static boolean isWifiConnected(Context context) {
        return getConnectivityStatus(context) == TYPE_WIFI;
    }
}
