package net.vallara.ads.base;

import android.app.Activity;

/**
 * A full-screen ad. show() hands over to the subclass's showAd hook; the listener hears of the
 * events the subclass raises.
 */
public abstract class AcbInterstitialAd extends AcbAd {

    public interface InterstitialAdListener extends AcbSplashAdListener {
        void onAdDisplayFailed(AcbError error);
    }

    public AcbInterstitialAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        setAcbSplashAdListener(listener);
    }

    @Override
    protected abstract void showAd(Activity activity);
}
