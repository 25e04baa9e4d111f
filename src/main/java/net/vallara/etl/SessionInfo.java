package net.vallara.etl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network facts of the running session: Wi-Fi BSSID and SSID, and the carrier. Each is "" where
 * the device or a missing permission does not give it.
 */
public class SessionInfo {

    @SuppressLint("MissingPermission")
    private static WifiInfo wifiInfo() {
        try {
            WifiManager wifi = (WifiManager) AdsContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi != null ? wifi.getConnectionInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBssid() {
        WifiInfo info = wifiInfo();
        return info != null && info.getBSSID() != null ? info.getBSSID() : "";
    }

    public static String getSsid() {
        WifiInfo info = wifiInfo();
        return info != null && info.getSSID() != null ? info.getSSID() : "";
    }

    public static String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) AdsContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getNetworkOperatorName() != null ? tm.getNetworkOperatorName() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
