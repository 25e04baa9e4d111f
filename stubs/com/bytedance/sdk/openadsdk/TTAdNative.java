/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): loads. Each load answers on the
 * main thread: onError when the network does not fill the slot's code id (StandInAds.refusal: SDK
 * not started, or an id that is no placement number), otherwise the slot's count of ads built for
 * its code id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstandin.StandInAds;

public class TTAdNative {
    public static final int ERROR_NO_FILL = 20001;
    private final Context context;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    private interface AdFactory<T> {
        T create(String codeId);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadList(slot, listener::onError, id -> new TTNativeExpressAd(context, slot), listener::onNativeExpressAdLoad);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot.codeId));
            listener.onFullScreenVideoCached();
        });
    }

    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        loadList(slot, listener::onError, TTNativeAd::new, listener::onNativeAdLoad);
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        loadList(slot, listener::onError, id -> new TTDrawFeedAd(context, id), listener::onDrawFeedAdLoad);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        loadList(slot, listener::onError, id -> new TTFeedAd(context, id), listener::onFeedAdLoad);
    }

    private static <T> void loadList(AdSlot slot, ErrorSink error, AdFactory<T> factory,
                                     java.util.function.Consumer<List<T>> sink) {
        load(slot, error, () -> {
            List<T> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(factory.create(slot.codeId));
            }
            sink.accept(ads);
        });
    }

    private static void load(AdSlot slot, ErrorSink error, Runnable deliver) {
        StandInAds.post(() -> {
            String refusal = StandInAds.refusal(TTAdSdk.NETWORK, slot == null ? null : slot.codeId);
            if (refusal != null) {
                // Every refusal gets this one code, whatever its cause; Pangle reports different
                // codes for different failures.
                error.onError(ERROR_NO_FILL, refusal);
            } else {
                deliver.run();
            }
        });
    }
}
