package net.vallara.ads.fake;

import android.app.Activity;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbInterstitialAd;

/**
 * Placeholder interstitial ad: showing it shows nothing, and it reports itself
 * displayed and closed at once.
 */
public class FakeAd extends AcbInterstitialAd {

    public FakeAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    @Override
    protected void showAd(Activity activity) {
        onAdDisplayed();
        onAdClosed();
    }
}
