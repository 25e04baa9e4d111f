/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): what happens to a shown banner. */
package com.bytedance.msdk.api.banner;

public interface TTAdBannerListener {
    void onAdShow();

    void onAdClicked();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
