/*
 * Wraps an express ad as an interstitial. showAd parks this ad in
 * ExpressInterstitialActivity.pendingAd and starts that activity. The activity calls onShown with
 * itself, and onHidden when it is destroyed. The express ad's displayed and clicked events pass to
 * this ad's listener, but its close only finishes the showing activity. The interstitial's close
 * is therefore reported once, from onHidden, whether the user closed the ad or the activity ended
 * another way.
 */
package net.vallara.ads.interstitialad.ExpressInterstitial;

import android.app.Activity;
import android.content.Intent;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbNativeExpressAd;

/**
 * An express ad shown as an interstitial: ExpressInterstitialActivity shows it full screen in one
 * of the ExpressInterstitialLayout effects, and its events become the interstitial's.
 */
public class ExpressInterstitialAd extends AcbInterstitialAd {
    private final AcbNativeExpressAd expressAd;
    /**
     * The activity showing this ad, set between onShown and onHidden and null otherwise; a close
     * from the express ad outside that span finishes nothing.
     */
    private Activity shownIn;

    public ExpressInterstitialAd(AcbAdRequest adRequest, AcbNativeExpressAd expressAd) {
        super(adRequest);
        this.expressAd = expressAd;
        expressAd.setAcbSplashAdListener(new AcbAd.AcbSplashAdListener() {
            @Override
            public void onAdDisplayed() {
                if (getAdListener() != null) {
                    getAdListener().onAdDisplayed();
                }
            }

            @Override
            public void onAdClicked() {
                if (getAdListener() != null) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (shownIn != null) {
                    shownIn.finish();
                }
            }
        });
    }

    public AcbNativeExpressAd getExpressAd() {
        return expressAd;
    }

    @Override
    protected void showAd(Activity activity) {
        // Must be set before startActivity, because the activity reads and clears it in its
        // onCreate.
        ExpressInterstitialActivity.pendingAd = this;
        activity.startActivity(new Intent(activity, ExpressInterstitialActivity.class));
    }

    void onShown(Activity activity) {
        shownIn = activity;
    }

    /** The activity has gone: the interstitial is closed. */
    void onHidden() {
        shownIn = null;
        onAdClosed();
    }

    @Override
    protected void doRelease() {
        // Releases the wrapped express ad before the base release runs.
        expressAd.release();
        super.doRelease();
    }
}
