/*
 * Collects app and device identifiers into public static fields when the singleton is first built,
 * and the bid code reads those fields directly. The constructor fills the bundle name, Android ID,
 * user agent and Wi-Fi details at once, and the advertising id later on a worker thread, so mGaid
 * may still be empty when the first request is built. The instance keeps only the application
 * context, and it answers questions about screen size and whether the app is in the foreground.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.vallara.ads.common.session.AdsSession;

/**
 * Holds the app and device ids that every bid request carries; filled once when the SDK starts.
 */
public class AdCaffeManager {
    /**
     * The static fields start empty and stay empty until getInstance runs the constructor.
     */
    public static String bundleName = "";
    public static String mGaid = "";
    public static String mAdid = "";
    public static String mUserAgent = "";
    public static String macAddress = "";
    public static String ssid = "";
    public static String wifiMac = "";
    public static String publisherID = "";
    /**
     * 1 once the advertising id was read and 0 if reading it failed; it also stays 0 while the
     * read is still pending.
     */
    public static int ifatype;

    private static AdCaffeManager instance;
    private final Context appContext;

    private AdCaffeManager(Context context) {
        // Keeping the application context means the singleton holds no activity.
        appContext = context.getApplicationContext();
        bundleName = appContext.getPackageName();
        mAdid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A failure part way through leaves the remaining fields at their earlier values; for
        // example, an absent Wi-Fi service leaves all three Wi-Fi fields empty.
        try {
            mUserAgent = WebSettings.getDefaultUserAgent(appContext);
            WifiInfo wifiInfo = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            ssid = wifiInfo.getSSID();
            wifiMac = wifiInfo.getBSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The advertising id may only be read off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mGaid = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    ifatype = 1;
                } catch (Throwable t) {
                    ifatype = 0;
                }
            }
        }).start();
    }

    /**
     * Synchronized so that two first calls cannot build two instances and start two id reads.
     * Later calls ignore the context they pass.
     */
    public static synchronized AdCaffeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCaffeManager(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isAppBackground() {
        // The app counts as in the background whenever no ad session has started.
        return !AdsSession.isStarted();
    }
}
