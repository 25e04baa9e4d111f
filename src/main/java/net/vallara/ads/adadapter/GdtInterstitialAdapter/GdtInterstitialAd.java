/*
 * Wraps one loaded unified interstitial SDK object so the base interstitial type can show and
 * release it. The adapter builds it with a flag that picks either full-screen video display or
 * regular display. The adapter also forwards the SDK's click and close callbacks through the
 * notify methods, which raise the matching base class events.
 */
package net.vallara.ads.adadapter.GdtInterstitialAdapter;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbInterstitialAd;

public class GdtInterstitialAd extends AcbInterstitialAd {

    private static final String LOG_TAG = "AcbGdtInterstitialAd";
    private UnifiedInterstitialAD unifiedAd;
    private Activity loadActivity;
    /**
     * Set true in the constructor; showAd and doRelease act only while it is true and the SDK
     * object is present.
     */
    private boolean canShow;
    private boolean isFullScreen;

    public GdtInterstitialAd(AcbAdRequest adRequest, UnifiedInterstitialAD unifiedAd,
                             Activity loadActivity, boolean isFullScreen) {
        super(adRequest);
        this.unifiedAd = unifiedAd;
        this.loadActivity = loadActivity;
        this.canShow = true;
        this.isFullScreen = isFullScreen;
    }

    @Override
    public void showAd(Activity activity) {
        if (canShow && unifiedAd != null) {
            if (isFullScreen) {
                unifiedAd.showFullScreenAD(activity);
            } else {
                unifiedAd.show();
            }
        }
    }

    public void notifyImpression() {
        onAdDisplayed();
    }

    public void notifyClicked() {
        onAdClicked();
    }

    public void notifyClosed() {
        onAdClosed();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        if (canShow && unifiedAd != null) {
            unifiedAd.destroy();
            // Clearing the activity after destroy makes getLoadActivity return null once the ad is
            // released.
            loadActivity = null;
        }
    }

    @Override
    public Activity getLoadActivity() {
        return loadActivity;
    }
}
