/*
 * Answers three yes/no questions about connectivity from system services; the Wi-Fi and telephony
 * checks return false when their service is missing.
 */
package com.syrinor.starcard.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetStateUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info and so false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // True means the Wi-Fi radio is on, not that it is connected.
        return wm != null && wm.isWifiEnabled();
    }

    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reports whether mobile data is switched on, which does not imply a connection.
        return tm != null && tm.isDataEnabled();
    }
}
