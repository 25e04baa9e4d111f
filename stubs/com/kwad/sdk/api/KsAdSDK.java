/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): start-up. init registers the app with the
 * stand-in network only with a context and a non-empty app id; until then every load ends in its
 * listener's onError.
 */
package com.kwad.sdk.api;

import android.content.Context;

import adstandin.StandInAds;

public class KsAdSDK {
    static final String NETWORK = "kuaishou";
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static synchronized boolean init(Context context, SdkConfig sdkConfig) {
        if (context != null && sdkConfig != null) {
            StandInAds.register(NETWORK, sdkConfig.appId);
        }
        return StandInAds.isRegistered(NETWORK);
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    /** Text of an ad for the placement. */
    static String adText(String kind, long posId, boolean soundOn) {
        return kind + " " + posId + (soundOn ? "" : " (muted)");
    }
}
