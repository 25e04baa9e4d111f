/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): whether the mediation config is loaded, and who waits for it. */
package com.bytedance.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class TTMediationAdSdk {
    private static volatile boolean configLoaded;
    private static final List<TTSettingConfigCallback> waiting = new ArrayList<>();

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        synchronized (waiting) {
            if (!configLoaded) {
                waiting.add(callback);
                return;
            }
        }
        callback.configLoad();
    }

    static void markConfigLoaded() {
        List<TTSettingConfigCallback> callbacks;
        synchronized (waiting) {
            configLoaded = true;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (TTSettingConfigCallback callback : callbacks) {
            callback.configLoad();
        }
    }
}
