/*
 * Part of the GroMore mediation SDK stand-in (com.bytedance.msdk): what every mediated ad has in
 * common. A load answers on the main thread: an error while the mediation config is not loaded
 * (unless a direct network slot is given) or when the network does not fill the slot
 * (StandInAds.refusal: SDK not started, or no placement number); otherwise the ad is served by the
 * network slot that the config names for the ad unit.
 */
package com.bytedance.msdk.api;

import android.content.Context;

import java.util.function.Consumer;

import adstandin.StandInAds;

public abstract class MediatedAd {
    protected final Context context;
    protected final String adUnitId;
    private String ritId;
    private String preEcpm;

    protected MediatedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    protected void load(NetworkRequestInfo direct, Consumer<AdError> fail, Runnable served) {
        StandInAds.post(() -> {
            String[] slot;
            if (TTMediationAdSdk.configLoadSuccess()) {
                slot = TTMediationAdSdk.networkSlotFor(adUnitId);
            } else if (direct != null) {
                slot = new String[]{direct.adId, null};
            } else {
                fail.accept(new AdError(AdError.ERROR_CODE_CONFIG_NOT_LOADED, "mediation config not loaded"));
                return;
            }
            String refusal = StandInAds.refusal(TTAdsSdk.NETWORK, slot[0]);
            if (refusal != null) {
                fail.accept(new AdError(AdError.ERROR_CODE_NO_FILL, refusal));
                return;
            }
            ritId = slot[0];
            preEcpm = slot[1];
            served.run();
        });
    }

    protected void servedLike(MediatedAd other) {
        this.ritId = other.ritId;
        this.preEcpm = other.preEcpm;
    }

    protected String text(String kind) {
        return kind + " " + adUnitId + " from " + ritId;
    }

    public String getAdNetworkRitId() {
        return ritId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }
}
