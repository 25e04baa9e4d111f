/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the answer to a native load (the SDK's own spelling of the failure kept). */
package com.bytedance.msdk.api.nativeAd;

import com.bytedance.msdk.api.AdError;

import java.util.List;

public interface TTNativeAdLoadCallback {
    void onAdLoaded(List<TTNativeAd> ads);

    void onAdLoadedFial(AdError error);
}
