/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a full-screen video ad, shown over the activity. */
package com.kwad.sdk.api;

import android.app.Activity;

import adstandin.StandInAds;
import adstandin.TimedCreative;

/**
 * Puts a 15-second creative with a Close control over the activity, marked muted when the config
 * turns sound off, and maps its start, tap, end, skip and close to the listener.
 */
public class KsFullScreenVideoAd {
    private final long posId;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }

    KsFullScreenVideoAd(long posId) {
        this.posId = posId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        String text = KsAdSDK.adText("Kuaishou full-screen video", posId, KsVideoPlayConfig.soundOn(config));
        StandInAds.overlay(activity, TimedCreative.create(activity, text, "Close", KsDrawAd.PLAY_MILLIS, new TimedCreative.Forward<>(() -> listener,
                FullScreenVideoAdInteractionListener::onVideoPlayStart, FullScreenVideoAdInteractionListener::onAdClicked,
                FullScreenVideoAdInteractionListener::onVideoPlayEnd, FullScreenVideoAdInteractionListener::onSkippedVideo,
                FullScreenVideoAdInteractionListener::onPageDismiss)));
    }
}
