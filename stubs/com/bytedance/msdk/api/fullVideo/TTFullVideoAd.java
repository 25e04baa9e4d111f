/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a full-screen video, shown over the activity; skipping is closing before its end. */
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTFullVideoAd extends MediatedAd {
    public static final long PLAY_MILLIS = 15000;
    private boolean loaded;

    public TTFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadFullAd(AdSlot slot, TTFullVideoAdLoadCallback callback) {
        load(slot, null, callback::onFullVideoLoadFail, () -> {
            loaded = true;
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        });
    }

    public void showFullAd(Activity activity, final TTFullVideoAdListener listener) {
        if (!loaded) {
            listener.onVideoError();
            return;
        }
        StandInAds.overlay(activity, TimedCreative.create(activity, text("GroMore full-screen video"), "Close", PLAY_MILLIS, new TimedCreative.Forward<>(() -> listener,
                TTFullVideoAdListener::onFullVideoAdShow, TTFullVideoAdListener::onFullVideoAdClick, TTFullVideoAdListener::onVideoComplete,
                TTFullVideoAdListener::onSkippedVideo, TTFullVideoAdListener::onFullVideoAdClosed)));
    }

    public void destroy() {
        loaded = false;
    }
}
