/*
 * Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the mediation config. It holds, per
 * ad unit, the network ad slot (rit id) that serves it and that slot's pre-bid price in cents, as
 * the mediation server would set them up (setNetworkSlot); an ad unit without an entry is served
 * by a network slot of the same id whose price is not known (null).
 */
package com.bytedance.msdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TTMediationAdSdk {
    private static volatile boolean configLoaded;
    private static final List<TTSettingConfigCallback> waiting = new ArrayList<>();
    private static final Map<String, String[]> networkSlots = new ConcurrentHashMap<>();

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

    /** The mediation server's set-up of one ad unit: the network slot that serves it and its price. */
    public static void setNetworkSlot(String adUnitId, String ritId, String preEcpmCents) {
        networkSlots.put(adUnitId, new String[]{ritId, preEcpmCents});
    }

    static String[] networkSlotFor(String adUnitId) {
        String[] slot = networkSlots.get(adUnitId);
        return slot != null ? slot : new String[]{adUnitId, null};
    }
}
