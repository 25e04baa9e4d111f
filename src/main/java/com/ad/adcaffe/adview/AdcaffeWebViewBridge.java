package com.ad.adcaffe.adview;

/**
 * Called by the ad markup through the JavaScript interface "adcaffejava".
 */
public interface AdcaffeWebViewBridge {
    void onPlayEnd();

    void showClose();
}
