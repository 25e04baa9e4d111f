/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the interstitial. A filled load makes it
 * ready; showAd puts the creative over the activity, reports present once it is on screen, click
 * when the creative is tapped and dismissed when its close control is tapped. One show per load.
 */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import adstandin.StandInAds;

public class InterstitialAd {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean ready;
    private View creative;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(InterstitialAdListener interstitialAdListener) {
        listener = interstitialAdListener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            String refusal = StandInAds.refusal(BDAdConfig.NETWORK, placementId);
            ready = refusal == null;
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onAdReady();
            } else {
                listener.onAdFailed(refusal);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready || activity == null) {
            return;
        }
        ready = false;
        creative = StandInAds.creative(activity, "Baidu interstitial " + placementId, "Close",
                v -> { if (listener != null) listener.onAdClick(this); },
                v -> dismiss());
        StandInAds.whenShown(creative, () -> { if (listener != null) listener.onAdPresent(); });
        StandInAds.overlay(activity, creative);
    }

    private void dismiss() {
        StandInAds.detach(creative);
        creative = null;
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    public void destroy() {
        StandInAds.detach(creative);
        creative = null;
        ready = false;
        listener = null;
    }
}
