/*
 * Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a splash ad. It loads through the
 * mediation config, or from the given network slot while that config is not loaded; an answer
 * later than the timeout is a timeout. Shown in the host's container, it ends after a few
 * seconds (dismiss) or when skipped.
 */
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;
import com.bytedance.msdk.api.NetworkRequestInfo;

import adstandin.TimedCreative;

public class TTSplashAd extends MediatedAd {
    public static final long SHOW_MILLIS = 5000;
    private TTSplashAdListener listener;
    private boolean loaded;

    public TTSplashAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot slot, NetworkRequestInfo direct, TTSplashAdLoadCallback callback, int timeoutMs) {
        final long deadline = SystemClock.uptimeMillis() + timeoutMs;
        load(slot, direct, callback::onSplashAdLoadFail, () -> {
            if (SystemClock.uptimeMillis() > deadline) {
                callback.onAdLoadTimeout();
                return;
            }
            loaded = true;
            callback.onSplashAdLoadSuccess();
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        loaded = false;
        container.removeAllViews();
        container.addView(TimedCreative.create(container.getContext(), text("GroMore splash"), "Skip", SHOW_MILLIS, new TimedCreative.Forward<>(() -> listener,
                TTSplashAdListener::onAdShow, TTSplashAdListener::onAdClicked, TTSplashAdListener::onAdDismiss, null, TTSplashAdListener::onAdSkip)),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
