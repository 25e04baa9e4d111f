/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a rewarded video, shown over the activity.
 * The reward is verified when the video has played to its end; closing earlier gives none.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class KsRewardVideoAd {
    private final long posId;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    KsRewardVideoAd(long posId) {
        this.posId = posId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        String text = KsAdSDK.adText("Kuaishou rewarded video", posId, KsVideoPlayConfig.soundOn(config));
        StandInAds.overlay(activity, TimedCreative.create(activity, text, "Close", KsDrawAd.PLAY_MILLIS, new TimedCreative.Forward<>(() -> listener,
                RewardAdInteractionListener::onVideoPlayStart, RewardAdInteractionListener::onAdClicked,
                target -> {
                    target.onVideoPlayEnd();
                    target.onRewardVerify();
                }, null, RewardAdInteractionListener::onPageDismiss)));
    }
}
