/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): an interstitial ad, shown over the activity. */
package com.kwad.sdk.api;

import android.app.Activity;

import adstandin.StandInAds;
import adstandin.TimedCreative;

/**
 * Overlays a 15-second creative with a Close control; its start reports onAdShow then
 * onVideoPlayStart, and its close reports onAdClosed then onPageDismiss, besides click, end and
 * skip.
 */
public class KsInterstitialAd {
    private final long posId;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdClosed();

        void onAdShow();

        void onPageDismiss();

        void onSkippedAd();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }

    KsInterstitialAd(long posId) {
        this.posId = posId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        String text = KsAdSDK.adText("Kuaishou interstitial", posId, KsVideoPlayConfig.soundOn(config));
        StandInAds.overlay(activity, TimedCreative.create(activity, text, "Close", KsDrawAd.PLAY_MILLIS, new TimedCreative.Forward<>(() -> listener,
                target -> {
                    target.onAdShow();
                    target.onVideoPlayStart();
                }, AdInteractionListener::onAdClicked, AdInteractionListener::onVideoPlayEnd, AdInteractionListener::onSkippedAd,
                target -> {
                    target.onAdClosed();
                    target.onPageDismiss();
                })));
    }
}
