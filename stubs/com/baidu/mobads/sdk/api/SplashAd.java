/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the splash. load() fetches only; a filled
 * fetch reports loaded. show(container) puts the creative into the container and reports present;
 * a tap on the creative is a click; the skip control, or the end of StandInAds.SPLASH_MS, takes the
 * creative away and reports dismissed once.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adstandin.StandInAds;

public class SplashAd {
    private final Context context;
    private final String placementId;
    private final RequestParameters parameters;
    private final SplashInteractionListener listener;
    private boolean loaded;
    private View creative;

    public SplashAd(Context context, String placementId, RequestParameters parameters,
                    SplashInteractionListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            String refusal = StandInAds.refusal(BDAdConfig.NETWORK, placementId);
            loaded = refusal == null;
            if (loaded) {
                listener.onADLoaded();
            } else {
                listener.onAdFailed(refusal);
            }
        });
    }

    public void show(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        loaded = false;
        final View shown = StandInAds.creative(container.getContext(), "Baidu splash " + placementId, "Skip",
                v -> listener.onAdClick(), v -> dismiss());
        creative = shown;
        container.addView(shown,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
        StandInAds.postDelayed(() -> { if (creative == shown) dismiss(); }, StandInAds.SPLASH_MS);
    }

    private void dismiss() {
        if (creative == null) {
            return;
        }
        StandInAds.detach(creative);
        creative = null;
        listener.onAdDismissed();
    }
}
