/*
 * Stand-in for the GroMore mediation SDK (com.bytedance.msdk): start-up. initialize registers the
 * app with the stand-in network only with a context and a non-empty app id; it then loads the
 * mediation config (on the main thread) and tells every waiting TTSettingConfigCallback.
 */
package com.bytedance.msdk.api;

import android.content.Context;

import adstandin.StandInAds;

public class TTAdsSdk {
    static final String NETWORK = "gromore";

    public static synchronized void initialize(Context context, TTAdConfig adConfig) {
        if (context == null || adConfig == null || StandInAds.isRegistered(NETWORK)) {
            return;
        }
        StandInAds.register(NETWORK, adConfig.appId);
        if (StandInAds.isRegistered(NETWORK)) {
            StandInAds.post(TTMediationAdSdk::markConfigLoaded);
        }
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        TTMediationAdSdk.registerConfigCallback(callback);
    }
}
