/*
 * Stand-in for the GDT ad SDK (com.qq.e): the SDK start. init registers the app id;
 * until then every load of the stand-in ends in its no-ad callback.
 */
package com.qq.e.comm.managers;

import android.content.Context;

import adstandin.StandInAds;

public class GDTAdSdk {
    /** The network name under which the stand-in's ad classes ask for a fill. */
    public static final String NETWORK = "gdt";

    public static void init(Context context, String appId) {
        StandInAds.register(NETWORK, appId);
    }

    /** The no-ad error for a placement, or null when the network fills it. */
    public static com.qq.e.comm.util.AdError refusal(String placementId) {
        String reason = StandInAds.refusal(NETWORK, placementId);
        if (reason == null) {
            return null;
        }
        return new com.qq.e.comm.util.AdError(StandInAds.isRegistered(NETWORK) ? 5004 : 2003, reason);
    }
}
