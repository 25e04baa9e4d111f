/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a full-screen video ad, shown over the activity. */
package com.kwad.sdk.api;

import android.app.Activity;

import adstandin.StandInAds;
import adstandin.TimedCreative;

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
        StandInAds.overlay(activity, TimedCreative.create(activity, text, "Close", KsDrawAd.PLAY_MILLIS, new TimedCreative.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onVideoPlayStart();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onEnded() {
                if (listener != null) {
                    listener.onVideoPlayEnd();
                }
            }

            @Override
            public void onClosed(boolean afterEnd) {
                if (listener != null) {
                    if (!afterEnd) {
                        listener.onSkippedVideo();
                    }
                    listener.onPageDismiss();
                }
            }
        }));
    }
}
