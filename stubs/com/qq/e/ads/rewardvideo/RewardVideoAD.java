/*
 * Stand-in for the GDT ad SDK (com.qq.e): the rewarded video. A filled loadAD reports
 * loaded, then the video cached. showAD plays it over the activity it was built with: show,
 * exposure once on screen, click on the creative, completion and the reward once the video has
 * played StandInAds.VIDEO_MS, and close from the close control. One show per load.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import adstandin.StandInAds;

public class RewardVideoAD {
    private final Context context;
    private final String placementId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;
    private boolean ready;
    private View creative;

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener) {
        this(context, placementId, listener, true);
    }

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            AdError error = GDTAdSdk.refusal(placementId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            listener.onADLoad();
            ready = true;
            listener.onVideoCached();
        });
    }

    public void showAD() {
        if (!ready || !(context instanceof Activity)) {
            return;
        }
        ready = false;
        final View shown = StandInAds.creative(context, "GDT rewarded video " + placementId
                        + (volumeOn ? "" : " (muted)"), "Close", v -> listener.onADClick(), v -> close());
        creative = shown;
        StandInAds.whenShown(shown, listener::onADExpose);
        StandInAds.overlay((Activity) context, shown);
        listener.onADShow();
        StandInAds.postDelayed(() -> {
            if (creative == shown) {
                listener.onVideoComplete();
                Map<String, Object> info = new HashMap<>();
                info.put("transId", placementId + ":" + System.identityHashCode(shown));
                listener.onReward(info);
            }
        }, StandInAds.VIDEO_MS);
    }

    private void close() {
        StandInAds.detach(creative);
        creative = null;
        listener.onADClose();
    }
}
