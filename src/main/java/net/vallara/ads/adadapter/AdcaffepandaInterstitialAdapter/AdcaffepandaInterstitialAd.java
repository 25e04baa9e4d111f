/*
 * Wraps an InterstitialView that has won a bid and loaded, and presents it as a framework
 * interstitial ad. The view's click, dismiss and show events are forwarded to the base class's
 * onAdClicked, onAdClosed and onAdDisplayed. The constructor installs this listener on the view.
 * showAd shows the view only when it reports itself loaded, and any throwable from the SDK becomes
 * a display failure.
 */
package net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter;

import android.app.Activity;

import com.ad.adcaffe.adview.interstitial.InterstitialView;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AcbLog;

public class AdcaffepandaInterstitialAd extends AcbInterstitialAd {
    private static final String TAG = "AcbAdcaffepandaNativeAd";

    private InterstitialView interstitialView;

    /**
     * Only the interaction callbacks report anything. The failure and load callbacks do nothing
     * because the adapter builds this object from its own onLoaded callback.
     */
    private InterstitialView.InterstitialAdListener adListener = new InterstitialView.InterstitialAdListener() {
        @Override
        public void onFail(Exception error) {

        }

        @Override
        public void onLoaded(InterstitialView ad) {

        }

        @Override
        public void onNoAdAvailable(InterstitialView ad) {

        }

        @Override
        public void onClick(InterstitialView view) {
            onAdClicked();
        }

        @Override
        public void onDismiss(InterstitialView view) {
            onAdClosed();
        }

        @Override
        public void onShow(InterstitialView view) {
            onAdDisplayed();
        }
    };

    /**
     * ad must be non-null, because its listener is set at once. A null view throws here and never
     * reaches the null check in showAd.
     */
    public AdcaffepandaInterstitialAd(AcbAdRequest request, InterstitialView ad) {
        super(request);

        interstitialView = ad;
        interstitialView.setInterstitialAdListener(adListener);
    }


    @Override
    protected void showAd(Activity parentActivity) {
        AcbLog.debug(TAG, "show(), interstitialView = " + interstitialView);
        if (interstitialView == null) {
            return;
        }

        AcbLog.debug(TAG, "showAd(), interstitialAd.isLoaded() = " + interstitialView.isAdLoaded());
        try {
            // If the view is not loaded, showAd returns without showing and without reporting a
            // display failure.
            if (interstitialView.isAdLoaded()) {
                interstitialView.showAd();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any throwable from the SDK's show call, errors included, is reported as display
            // failure code 9 instead of reaching the caller.
            onAdDisplayFailed(AcbError.create(9));
        }
    }
}
