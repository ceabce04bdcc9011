/*
 * Tracks the device's connection as one of three kinds. register reads it once and then refreshes
 * a shared volatile field on every connectivity broadcast; getNetworkInfo returns that cached
 * value, or asks ConnectivityManager directly when register has not run. The availability, wifi
 * and access-name helpers all go through getNetworkInfo, so they see the same value.
 */
package com.ss.union.gamecommon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ss.union.sdk.article.base.AbstractSdk;

/**
 * The device's network, read from ConnectivityManager.
 */
public class NetworkUtils {

    /** The kind of network, as reported in the logs ("nt"). */
    public enum NetworkInfo {
        /**
         * The int values 0, 1 and 4 are the codes reported for the network kind; the gap between
         * them is kept as the codes stand.
         */
        NONE(0), MOBILE(1), WIFI(4);

        private final int value;

        NetworkInfo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Written by the broadcast receiver and read from any thread, hence volatile; it stays null
     * until register runs.
     */
    private static volatile NetworkInfo current;

    /** Keeps the network kind current from connectivity broadcasts to the SDK's app. */
    public static void register(AbstractSdk sdk) {
        final Context context = sdk.getAppContext();
        // Read once before registering, so getNetworkInfo has a value before the first broadcast
        // arrives.
        current = readNetworkInfo(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The intent's extras are ignored; the state is read again from the captured app
                // context.
                current = readNetworkInfo(context);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        // Copying the field into a local keeps the null check and the returned value on the same
        // read, even if a broadcast changes the field in between.
        NetworkInfo info = current;
        return info != null ? info : readNetworkInfo(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkInfo(context) != NetworkInfo.NONE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkInfo(context) == NetworkInfo.WIFI;
    }

    /** "wifi" or "mobile", null without a network. */
    public static String getNetworkAccess(Context context) {
        switch (getNetworkInfo(context)) {
            case WIFI:
                return "wifi";
            case MOBILE:
                return "mobile";
            default:
                // NONE maps to null, which is what callers receive without a network.
                return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static void setAllowKeepAlive(boolean allow) {
        // This sets the JVM-wide http.keepAlive property, which HttpURLConnection reads for the
        // whole process, not just for this SDK.
        System.setProperty("http.keepAlive", String.valueOf(allow));
    }

    private static NetworkInfo readNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            // An active network that is not yet connected counts as NONE.
            if (active == null || !active.isConnected()) {
                return NetworkInfo.NONE;
            }
            // Every type other than TYPE_WIFI, such as mobile or ethernet, is reported as MOBILE.
            return active.getType() == ConnectivityManager.TYPE_WIFI ? NetworkInfo.WIFI : NetworkInfo.MOBILE;
        } catch (Exception e) {
            // Any failure while querying connectivity is reported as no network.
            return NetworkInfo.NONE;
        }
    }
}
