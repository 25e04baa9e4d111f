/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): init records the app key
 * and channel and marks the SDK initialised; no network.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;
    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            return;
        }
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    /** For tests: back to the state before init. */
    public static void reset() {
        initialized = false;
        appKey = null;
        channel = null;
    }
}
