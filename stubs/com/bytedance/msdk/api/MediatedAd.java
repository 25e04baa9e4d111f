/*
 * Part of the GroMore mediation SDK stand-in (com.bytedance.msdk): what every mediated ad has in
 * common. A load answers on the main thread: an error while the mediation config is not loaded
 * (unless a direct network slot is given) or when the network does not fill the slot
 * (StandInAds.refusal: SDK not started, or no placement number); otherwise the ad is served by the
 * network slot of the ad unit's id, at a pre-bid price in cents that the network sets from the
 * request: a base, more for a larger image, more again for video.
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

    protected void load(AdSlot request, NetworkRequestInfo direct, Consumer<AdError> fail, Runnable served) {
        StandInAds.post(() -> {
            String slot;
            if (TTMediationAdSdk.configLoadSuccess()) {
                slot = adUnitId;
            } else if (direct != null) {
                slot = direct.adId;
            } else {
                fail.accept(new AdError(AdError.ERROR_CODE_CONFIG_NOT_LOADED, "mediation config not loaded"));
                return;
            }
            String refusal = StandInAds.refusal(TTAdsSdk.NETWORK, slot);
            if (refusal != null) {
                fail.accept(new AdError(AdError.ERROR_CODE_NO_FILL, refusal));
                return;
            }
            ritId = slot;
            preEcpm = String.valueOf(2000 + request.imageWidth * request.imageHeight / 1000 + (request.video ? 4000 : 0));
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
