/*
 * Collects device and network facts from Build, TelephonyManager, WifiManager and
 * ConnectivityManager. A platform call that can refuse, for example with SecurityException when a
 * permission is missing, sits inside a catch of RuntimeException. Null values go through orEmpty,
 * so each getter hands back text rather than null.
 */
package com.gartavia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the account server is told of the device. Each value is "" where the platform gives
 * nothing or refuses it.
 */
public class JuHeDeviceInfo {

    /**
     * Created on the first instance() call.
     */
    private static JuHeDeviceInfo deviceInfo;

    public static JuHeDeviceInfo instance() {
        if (deviceInfo == null)
            deviceInfo = new JuHeDeviceInfo();
        return deviceInfo;
    }

    public String getDeviceModel() {
        return orEmpty(Build.MODEL);
    }

    public String getSystemVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    /**
     * Build.USER is the user name recorded for the build, not the device owner's.
     */
    public String getDeviceUserName() {
        return orEmpty(Build.USER);
    }

    public String getImei(Context context) {
        try {
            // Needs phone-state permission; a refusal, or a null telephony service that fails with
            // NullPointerException, lands in the catch as "".
            return orEmpty(telephony(context).getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getNetIsp(Context context) {
        try {
            return orEmpty(telephony(context).getNetworkOperatorName());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getMacAddr(Context context) {
        // Shares wifiInfo, which is null when the Wi-Fi service call failed.
        WifiInfo info = wifiInfo(context);
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public String getWifiSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        // getSSID may come back wrapped in double quotes; it is passed on as given.
        return info == null ? "" : orEmpty(info.getSSID());
    }

    public String getNetworkStatus(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that exists but is not connected also gives ""; otherwise the result is
            // the type name, such as WIFI or MOBILE.
            return info == null || !info.isConnected() ? "" : orEmpty(info.getTypeName());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * No catch here: each caller wraps this, including the case of a null service.
     */
    private TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiInfo wifiInfo(Context context) {
        try {
            // Uses the application context to get the Wi-Fi service.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
