/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): loads. Each load answers on the main
 * thread: onError when the network does not fill the placement (StandInAds.refusal: SDK not
 * started, or an id that is no placement number), otherwise one ad built for the placement.
 */
package com.kwad.sdk.api;


import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

import adstandin.StandInAds;

/**
 * Each load posts its answer. If StandInAds gives a refusal for the network and the scene's
 * placement id, onError gets ERROR_NO_FILL and that text. Otherwise listeners that have
 * onRequestResult first get 1, then a single ad built for scene.posId.
 */
public class KsLoadManager {
    public static final int ERROR_NO_FILL = 40003;

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);

        void onRequestResult(int adNumber);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);

        void onRequestResult(int adNumber);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private interface ErrorSink {
        void onError(int code, String msg);
    }

    private interface AdSink {
        void deliver(long posId);
    }

    KsLoadManager() {
    }

    public void loadDrawAd(KsScene scene, DrawAdListener listener) {
        // Draw and native listeners have no request-result callback, so null is passed and that
        // step is left out.
        load(scene, listener::onError, null, posId -> listener.onDrawAdLoad(one(new KsDrawAd(posId))));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        load(scene, listener::onError, listener::onRequestResult, posId -> listener.onFullScreenVideoAdLoad(one(new KsFullScreenVideoAd(posId))));
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        load(scene, listener::onError, listener::onRequestResult, posId -> listener.onInterstitialAdLoad(one(new KsInterstitialAd(posId))));
    }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        load(scene, listener::onError, null, posId -> listener.onNativeAdLoad(one(new KsNativeAd(posId))));
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        load(scene, listener::onError, listener::onRequestResult, posId -> listener.onRewardVideoAdLoad(one(new KsRewardVideoAd(posId))));
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        load(scene, listener::onError, listener::onRequestResult, posId -> listener.onSplashScreenAdLoad(new KsSplashScreenAd(posId)));
    }

    private static <T> List<T> one(T ad) {
        return Collections.singletonList(ad);
    }

    /** @param requestResult told the number of ads (one) before they are delivered, or null */
    private static void load(KsScene scene, ErrorSink error, IntConsumer requestResult, AdSink ads) {
        StandInAds.post(() -> {
            String refusal = StandInAds.refusal(KsAdSDK.NETWORK, scene == null ? null : String.valueOf(scene.posId));
            if (refusal != null) {
                error.onError(ERROR_NO_FILL, refusal);
            } else {
                if (requestResult != null) {
                    requestResult.accept(1);
                }
                ads.deliver(scene.posId);
            }
        });
    }
}
