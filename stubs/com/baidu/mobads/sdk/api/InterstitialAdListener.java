/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the interstitial's callbacks.
 */
package com.baidu.mobads.sdk.api;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd interstitialAd);

    void onAdDismissed();

    void onAdFailed(String reason);
}
