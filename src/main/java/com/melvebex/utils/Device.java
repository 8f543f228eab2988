/*
 * Asks the system connectivity service whether the active network is connected.
 */
package com.melvebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Device {

    /**
     * True when no network is connected.
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network at all and one not yet connected both count as unavailable.
        return info == null || !info.isConnected();
    }
}
