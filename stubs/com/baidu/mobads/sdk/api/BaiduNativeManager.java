/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the feed-ad loader. A filled load
 * delivers one feed ad built from the placement; an unregistered app ends in onNativeFail, an
 * unknown placement in onNoAd.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstandin.StandInAds;

public class BaiduNativeManager {
    private final String placementId;

    public BaiduNativeManager(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        StandInAds.post(() -> {
            String refusal = StandInAds.refusal(BDAdConfig.NETWORK, placementId);
            if (!StandInAds.isRegistered(BDAdConfig.NETWORK)) {
                listener.onNativeFail(1, refusal);
            } else if (refusal != null) {
                listener.onNoAd(2, refusal);
            } else {
                List<NativeResponse> ads = new ArrayList<>();
                ads.add(new XAdNativeResponse(placementId));
                listener.onNativeLoad(ads);
            }
        });
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String message);

        void onNoAd(int code, String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
