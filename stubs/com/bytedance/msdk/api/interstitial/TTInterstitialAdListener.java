/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): what happens to a shown interstitial. */
package com.bytedance.msdk.api.interstitial;

public interface TTInterstitialAdListener {
    void onAdLeftApplication();

    void onAdOpened();

    void onInterstitialAdClick();

    void onInterstitialClosed();

    void onInterstitialShow();
}
