/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a full-screen video ad, shown over the activity. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import adstandin.StandInAds;
import adstandin.TimedCreative;

/**
 * Shows a 15-second creative with a Close control over the activity and forwards its show, tap,
 * video end, skip and close to the listener that was set.
 */
public class TTFullScreenVideoAd {
    static final long PLAY_MILLIS = 15000;
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        StandInAds.overlay(activity, TimedCreative.create(activity, TTAdSdk.adText("Pangle full-screen video", codeId), "Close", PLAY_MILLIS,
                new TimedCreative.Forward<>(() -> listener, FullScreenVideoAdInteractionListener::onAdShow,
                        FullScreenVideoAdInteractionListener::onAdVideoBarClick, FullScreenVideoAdInteractionListener::onVideoComplete,
                        FullScreenVideoAdInteractionListener::onSkippedVideo, FullScreenVideoAdInteractionListener::onAdClose)));
    }
}
