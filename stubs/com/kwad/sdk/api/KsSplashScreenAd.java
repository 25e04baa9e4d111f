/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a splash ad. Its view shows for a few
 * seconds and then ends, or ends early through its skip button; after that the ad is spent.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class KsSplashScreenAd {
    static final long SHOW_MILLIS = 5000;
    private final long posId;
    private boolean spent;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowEnd();

        void onAdShowError(int code, String msg);

        void onAdShowStart();

        void onSkippedAd();
    }

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public boolean isAdEnable() {
        return !spent;
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        return TimedCreative.create(context, KsAdSDK.adText("Kuaishou splash", posId, true), "Skip", SHOW_MILLIS,
                new TimedCreative.Forward<>(() -> listener, SplashScreenAdInteractionListener::onAdShowStart,
                        SplashScreenAdInteractionListener::onAdClicked, l -> {
                            spent = true;
                            l.onAdShowEnd();
                        }, null, l -> {
                            spent = true;
                            l.onSkippedAd();
                        }));
    }
}
