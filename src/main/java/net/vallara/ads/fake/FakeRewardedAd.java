package net.vallara.ads.fake;

import android.app.Activity;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbRewardedAd;

/**
 * Placeholder rewarded ad: showing it shows nothing and grants no reward; it reports itself
 * displayed and closed at once.
 */
public class FakeRewardedAd extends AcbRewardedAd {

    public FakeRewardedAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    @Override
    protected void showAd(Activity activity) {
        onAdDisplayed();
        onAdClosed();
    }
}
