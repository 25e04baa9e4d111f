/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a feed ad, a native ad that can also give its own video view. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTFeedAd extends TTNativeAd {
    private final Context context;

    TTFeedAd(Context context, String codeId) {
        super(codeId);
        this.context = context;
    }

    public View getAdView() {
        return TimedCreative.create(context, TTAdSdk.adText("Pangle feed video", codeId), null, 0, new TimedCreative.Listener() {});
    }
}
