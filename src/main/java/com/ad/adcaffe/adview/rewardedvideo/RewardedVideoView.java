/*
 * Reuses the whole interstitial flow and changes two things: the view type sent with the bid, and
 * what happens when the markup calls onPlayEnd. Its listener is adapted into an
 * InterstitialAdListener, so every base class event reaches it with this view as the argument.
 */
package com.ad.adcaffe.adview.rewardedvideo;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ad.adcaffe.adview.interstitial.InterstitialView;
import com.ad.adcaffe.adview.utils.AdCaffeViewType;

import net.vallara.ads.base.AcbAdRequest;

/**
 * A full screen video ad shown in InterstitialActivity; the reward is granted when the markup
 * reports the end of the video.
 */
public class RewardedVideoView extends InterstitialView {
    /**
     * Set by setRewardedvideoAdListener; onPlayEnd dereferences it on the main thread.
     */
    private RewardedvideoAdListener listener;

    public RewardedVideoView(Context context, String waterfallId, AcbAdRequest adRequest, int strategyId) {
        super(context, waterfallId, adRequest, strategyId);
        // Overwrites the type set by super, so the bid asks for the rewarded video format.
        type = AdCaffeViewType.REWARDED_VIDEO;
    }

    public void setRewardedvideoAdListener(final RewardedvideoAdListener rewardedListener) {
        listener = rewardedListener;
        // Replaces any listener set directly through setInterstitialAdListener. It must run before
        // preload, which calls the listener.
        setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onFail(Exception e) {
                rewardedListener.onFail(e);
            }

            @Override
            public void onLoaded(InterstitialView view) {
                rewardedListener.onLoaded(RewardedVideoView.this);
            }

            @Override
            public void onNoAdAvailable(InterstitialView view) {
                rewardedListener.onNoAdAvailable(RewardedVideoView.this);
            }

            @Override
            public void onClick(InterstitialView view) {
                rewardedListener.onClick(RewardedVideoView.this);
            }

            @Override
            public void onDismiss(InterstitialView view) {
                rewardedListener.onDismiss(RewardedVideoView.this);
            }

            @Override
            public void onShow(InterstitialView view) {
                rewardedListener.onShow(RewardedVideoView.this);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void onPlayEnd() {
        // The reward tracers fire first, then the base class fires the end tracers and skips the
        // countdown. The reward callback is posted to the main thread because this method runs on
        // the WebView's script thread.
        getTracker().reportRewardTracer(getAdDisplayed());
        super.onPlayEnd();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReward(RewardedVideoView.this);
            }
        });
    }

    public interface RewardedvideoAdListener {
        void onFail(Exception e);

        void onLoaded(RewardedVideoView view);

        void onClick(RewardedVideoView view);

        void onDismiss(RewardedVideoView view);

        void onNoAdAvailable(RewardedVideoView view);

        void onReward(RewardedVideoView view);

        void onShow(RewardedVideoView view);
    }
}
