/*
 * Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a rewarded video, shown over the
 * activity. Playing it to its end completes it and verifies the reward; closing earlier skips it.
 */
package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTRewardAd extends MediatedAd {
    public static final long PLAY_MILLIS = 15000;
    private boolean loaded;
    private boolean muted;

    public TTRewardAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadRewardAd(AdSlot slot, TTRewardedAdLoadCallback callback) {
        muted = slot.isMuted();
        load(slot, null, callback::onRewardVideoLoadFail, () -> {
            loaded = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        if (!loaded) {
            listener.onVideoError();
            return;
        }
        StandInAds.overlay(activity, TimedCreative.create(activity, text("GroMore rewarded video") + (muted ? " (muted)" : ""), "Close", PLAY_MILLIS,
                new TimedCreative.Forward<>(() -> listener, TTRewardedAdListener::onRewardedAdShow, TTRewardedAdListener::onRewardClick, l -> {
                    l.onVideoComplete();
                    // The RewardItem given here carries no amount or name, unlike GroMore's, which
                    // reports the reward set for the ad unit.
                    l.onRewardVerify(new RewardItem());
                }, TTRewardedAdListener::onSkippedVideo, TTRewardedAdListener::onRewardedAdClosed)));
    }

    public void destroy() {
        loaded = false;
    }
}
