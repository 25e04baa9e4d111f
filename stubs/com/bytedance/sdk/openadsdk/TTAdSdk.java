/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): start-up. init registers the app
 * with the stand-in network only with a context and a non-empty app id; until then every load
 * ends in its listener's onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstandin.StandInAds;

public class TTAdSdk {
    static final String NETWORK = "pangle";
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static synchronized void init(Context context, TTAdConfig adConfig) {
        if (context != null && adConfig != null) {
            StandInAds.register(NETWORK, adConfig.appId);
        }
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    static String adText(String kind, String codeId) {
        return kind + " " + codeId;
    }
}
