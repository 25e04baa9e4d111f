/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the answer to a banner load. */
package com.bytedance.msdk.api.banner;

import com.bytedance.msdk.api.AdError;

public interface TTAdBannerLoadCallBack {
    void onAdFailedToLoad(AdError error);

    void onAdLoaded();
}
