/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): an interstitial, shown over the activity until closed. */
package com.bytedance.msdk.api.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTInterstitialAd extends MediatedAd {
    private TTInterstitialAdListener listener;
    private boolean loaded;

    public TTInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(AdSlot slot, TTInterstitialAdLoadCallback callback) {
        load(slot, null, callback::onInterstitialLoadFail, () -> {
            loaded = true;
            callback.onInterstitialLoad();
        });
    }

    public void setTTAdInterstitialListener(TTInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            return;
        }
        StandInAds.overlay(activity, TimedCreative.create(activity, text("GroMore interstitial"), "Close", 0, new TimedCreative.Forward<>(() -> listener,
                TTInterstitialAdListener::onInterstitialShow, TTInterstitialAdListener::onInterstitialAdClick, null, null,
                TTInterstitialAdListener::onInterstitialClosed)));
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
