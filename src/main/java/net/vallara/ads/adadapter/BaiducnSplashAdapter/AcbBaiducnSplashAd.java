/*
 * Wraps a Baidu SplashAd and serves as its SplashInteractionListener, so the SDK's callbacks
 * become this ad's lifecycle events: dismissal closes the ad, presentation marks it displayed, and
 * clicks are counted. Load results are not handled here but forwarded to an AdLoadListener that
 * the adapter installs before calling load. setAd must be called before onShow, or showing does
 * nothing.
 */
package net.vallara.ads.adadapter.BaiducnSplashAdapter;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;

public class AcbBaiducnSplashAd extends AcbAd implements SplashInteractionListener {
    private static final String TAG = "AcbBaiducnSplashAd";

    private SplashAd splashAd;

    /**
     * Receives load success or failure; while it is null those two callbacks are dropped.
     */
    private AcbBaiducnSplashAd.AdLoadListener listener;

    public AcbBaiducnSplashAd(AcbAdRequest request) {
        super(request);
    }

    @Override
    protected void doRelease() {
        super.doRelease();
    }

    @Override
    public void onShow(Activity activity, ViewGroup adContainer) {
        if (splashAd != null) {
            splashAd.show(adContainer);
        }
    }

    public void setAd(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onAdDismissed() {
        Log.i("BaiducnSplashAd", "onAdDismissed");
        onAdClosed();
    }

    @Override
    public void onAdPresent() {
        Log.i("BaiducnSplashAd", "onAdPresent");
        onAdDisplayed();
    }

    @Override
    public void onAdClick() {
        Log.i("BaiducnSplashAd", "onAdClicked");
        onAdClicked();
    }

    @Override
    public void onLpClosed() {

    }

    @Override
    public void onAdFailed(String reason) {
        if (listener != null) {
            listener.onAdFailed(reason);
        }
    }

    @Override
    public void onADLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }


    protected interface AdLoadListener {
        void onAdLoaded();
        void onAdFailed(String reason);
    }
}
