/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): loads native ads for one ad unit, as many as the slot asks. */
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd extends MediatedAd {
    public TTUnifiedNativeAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadAd(AdSlot slot, TTNativeAdLoadCallback callback) {
        load(slot, null, callback::onAdLoadedFial, () -> {
            List<TTNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeAd(this, slot));
            }
            callback.onAdLoaded(ads);
        });
    }

    Context context() {
        return context;
    }

    String adUnitId() {
        return adUnitId;
    }
}
