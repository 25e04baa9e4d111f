/*
 * Stand-in for the GDT ad SDK (com.qq.e): the interstitial. A filled loadAD reports
 * received; loadFullScreenAD also reports the video cached. show / showFullScreenAD put the
 * creative over the activity: opened, exposure once on screen, click when the creative is tapped,
 * closed when its close control is tapped. One show per load.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import adstandin.StandInAds;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String placementId;
    private UnifiedInterstitialADListener listener;
    private boolean ready;
    private View creative;

    public UnifiedInterstitialAD(Activity activity, String placementId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean video) {
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            AdError error = GDTAdSdk.refusal(placementId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            ready = true;
            listener.onADReceive();
            if (video) {
                listener.onVideoCached();
            }
        });
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity host) {
        if (!ready || host == null || listener == null) {
            return;
        }
        ready = false;
        creative = StandInAds.creative(host, "GDT interstitial " + placementId, "Close",
                v -> { if (listener != null) listener.onADClicked(); },
                v -> close());
        StandInAds.whenShown(creative, () -> { if (listener != null) listener.onADExposure(); });
        StandInAds.overlay(host, creative);
        listener.onADOpened();
    }

    private void close() {
        StandInAds.detach(creative);
        creative = null;
        if (listener != null) {
            listener.onADClosed();
        }
    }

    public void destroy() {
        StandInAds.detach(creative);
        creative = null;
        ready = false;
        listener = null;
    }
}
