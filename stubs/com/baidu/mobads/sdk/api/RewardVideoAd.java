/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the rewarded video. A filled load reports
 * loaded, then the video as downloaded. show() plays it over the activity it was built with:
 * show, click on the creative, the reward once the video has played StandInAds.VIDEO_MS, and
 * close from the close control (a close before the end is a skip, with no reward).
 */
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import adstandin.StandInAds;

public class RewardVideoAd {
    private final Context context;
    private final String placementId;
    private final RewardVideoAdListener listener;
    private boolean ready;
    private View creative;
    private long startedAt;
    private boolean completed;

    public RewardVideoAd(Context context, String placementId, RewardVideoAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            String refusal = StandInAds.refusal(BDAdConfig.NETWORK, placementId);
            if (refusal != null) {
                listener.onAdFailed(refusal);
                return;
            }
            listener.onAdLoaded();
            ready = true;
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready || !(context instanceof Activity)) {
            return;
        }
        ready = false;
        final View shown = StandInAds.creative(context, "Baidu rewarded video " + placementId, "Close",
                v -> listener.onAdClick(), v -> close());
        creative = shown;
        StandInAds.overlay((Activity) context, shown);
        startedAt = SystemClock.uptimeMillis();
        listener.onAdShow();
        StandInAds.postDelayed(() -> {
            if (creative == shown) {
                completed = true;
                listener.playCompletion();
                listener.onRewardVerify(true);
            }
        }, StandInAds.VIDEO_MS);
    }

    private void close() {
        StandInAds.detach(creative);
        creative = null;
        float progress = completed ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (float) StandInAds.VIDEO_MS);
        if (!completed) {
            listener.onAdSkip(progress);
        }
        listener.onAdClose(progress);
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        void onAdClick();

        void onRewardVerify(boolean verified);

        void onAdClose(float playProgress);

        void onAdFailed(String reason);

        void onAdSkip(float playProgress);

        void onAdLoaded();
    }
}
