/*
 * Callbacks through which SplashAdManager.showAd reports the display, click, close or failure of
 * one splash ad.
 */
package net.vallara.splash;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;

public interface SplashAdListener {
    void onAdClicked(AcbAd ad);

    void onAdFailed(AcbError error);

    void onAdClosed(AcbAd ad);

    void onAdDisplayed(AcbAd ad);
}
