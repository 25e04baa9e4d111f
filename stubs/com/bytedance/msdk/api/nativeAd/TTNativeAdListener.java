/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): clicks and shows of a native ad. */
package com.bytedance.msdk.api.nativeAd;

public interface TTNativeAdListener {
    void onAdClick();

    void onAdShow();
}
