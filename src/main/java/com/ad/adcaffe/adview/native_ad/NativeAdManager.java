/*
 * Only holds the listener interface through which AdCaffeNativeAd reports load, failure, show and
 * click.
 */
package com.ad.adcaffe.adview.native_ad;

public class NativeAdManager {
    public interface NativeAdListener {
        void onNoAdAvailable();

        void onAdClick();

        void onShow();

        void onFail(Exception e);

        void onAdLoaded(AdCaffeNativeAd ad);
    }
}
