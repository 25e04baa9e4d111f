/*
 * Static helpers read the connection type, the carrier name, a local IP address and a phone or
 * tablet code from the system. Most of them return a default, 0 or "", instead of failing when a
 * service or the data is missing.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for the bid request (OpenRTB codes) and the event reports.
 */
public class AdUtils {
    /** 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G or later, 5 other. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network not yet connected all give 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Wi-Fi is checked first; any other type that is not mobile, such as Ethernet, gives 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        // Mobile subtypes not listed here, such as UMTS or HSPA, fall to the default and count as
        // 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 3;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** The first non-loopback address of this device, or "" if there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The flag picks the address family: true keeps IPv4 addresses and false keeps
                    // any other kind. The first match in interface order wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any error while listing interfaces falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    /** OpenRTB device type: 5 tablet, 4 phone. */
    public static int getDeviceType(Context context) {
        // A smallest width of 600 dp or more counts as a tablet; a 411 dp phone, for example,
        // gives 4.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 5 : 4;
    }
}
