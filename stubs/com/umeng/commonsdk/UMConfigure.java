/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): init with an app key marks
 * the SDK initialised; no network.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            return;
        }
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }
}
