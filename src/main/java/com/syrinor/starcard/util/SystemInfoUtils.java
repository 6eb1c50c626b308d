/*
 * Collects device, OS, app, network, storage and clock facts as plain values; each method reads
 * one system source on each call and keeps no state. The app version, IP and subscriber-id lookups
 * turn their failures into empty strings.
 */
package com.syrinor.starcard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syrinor.starcard.global.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the device tells about itself, for the device-info record.
 */
public class SystemInfoUtils {

    public static String getDeviceNo() {
        // Reads through the application instance, so it needs no Context argument.
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives "".
            return "";
        }
    }

    public static String getOsVersion() {
        // The API level as text, e.g. "28", unlike getSystemRelease, which gives the release name
        // such as "9".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Bytes of memory the system reports as available.
        return info.availMem;
    }

    public static int getInstalledAppCount(Context context) {
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces may return null, which Collections.list turns into a
            // NullPointerException; that and a SocketException both end in "".
            e.printStackTrace();
        }
        return "";
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    public static String getCurrentTime() {
        // A new formatter per call because SimpleDateFormat is not thread-safe; the time follows
        // the default time zone, e.g. 09:05:03.
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String getDeviceModelName() {
        // The device's internal code name, which differs from the model name that getModel
        // returns.
        return Build.DEVICE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getSystemRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // "" only when there is no WifiManager.
        return wm == null ? "" : wm.getConnectionInfo().getMacAddress();
    }

    /**
     * The subscriber id; empty where the app may not read it.
     */
    public static String getImei(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            // A null id becomes "" as well.
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static long getExternalStorageTotal() {
        // Total bytes of the primary external storage volume.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getTotalBytes();
    }

    public static long getExternalStorageAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
