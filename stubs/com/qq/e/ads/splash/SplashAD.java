/*
 * Stand-in for the GDT ad SDK (com.qq.e): the splash. fetchAdOnly fetches without
 * showing; a filled fetch reports loaded with its expiry time. showAd(container) puts the creative
 * into the container: present, exposure, a tick each second, click when the creative is tapped;
 * the skip control or the end of StandInAds.SPLASH_MS takes it away and reports dismissed once.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import adstandin.StandInAds;

public class SplashAD {
    /** How long a fetched splash may wait to be shown. */
    private static final long VALID_MS = 30 * 60 * 1000;
    private final String placementId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean loaded;
    private View creative;
    private long endsAt;

    public SplashAD(Context context, String placementId, SplashADListener listener, int fetchDelay) {
        this.placementId = placementId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAdOnly() {
        StandInAds.post(() -> {
            AdError error = GDTAdSdk.refusal(placementId);
            loaded = error == null;
            if (loaded) {
                listener.onADLoaded(System.currentTimeMillis() + VALID_MS);
            } else {
                listener.onNoAD(error);
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        loaded = false;
        final View shown = StandInAds.creative(container.getContext(), "GDT splash " + placementId, "Skip",
                v -> listener.onADClicked(), v -> dismiss());
        creative = shown;
        container.addView(shown,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        endsAt = SystemClock.uptimeMillis() + StandInAds.SPLASH_MS;
        listener.onADPresent();
        listener.onADExposure();
        tick(shown);
    }

    private void tick(final View shown) {
        if (creative != shown) {
            return;
        }
        long left = endsAt - SystemClock.uptimeMillis();
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        StandInAds.postDelayed(() -> tick(shown), Math.min(1000, left));
    }

    private void dismiss() {
        if (creative == null) {
            return;
        }
        StandInAds.detach(creative);
        creative = null;
        listener.onADDismissed();
    }
}
