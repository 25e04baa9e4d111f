/*
 * Splash ad that is also the SplashADListener given to the GDT SplashAD, so the SDK's events land
 * here. Exposure, click and dismiss become the base class displayed, clicked and closed events.
 * Loaded and no-ad results go to the SplashLoadListener set by the adapter, which turns them into
 * load success or failure. The SDK ad must be set before onShow, which draws it into the given
 * ViewGroup.
 */
package net.vallara.ads.adadapter.GdtSplashAdapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbLog;

class AcbGdtSplashAd extends AcbAd implements SplashADListener {

    public static final String TAG = "AcbGdtSplashAd";
    private SplashAD splashAd;
    private SplashLoadListener loadListener;

    /**
     * Keeps load results apart from display events so the adapter can report the load outcome;
     * with no listener set, both callbacks are dropped.
     */
    protected interface SplashLoadListener{
        void onADLoaded(long expireTimestamp);
        void onNoAD(AdError adError);
    }


    public AcbGdtSplashAd(AcbAdRequest acbAdRequest) {
        super(acbAdRequest);
    }

    public AcbGdtSplashAd(AcbAdRequest acbAdRequest, SplashAD gdtSplashAd) {
        super(acbAdRequest);
        this.splashAd = gdtSplashAd;
    }

    public void setGdtLoadListener(SplashLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Clears the SDK ad, so onShow must not be called after release.
        this.splashAd = null;
    }

    @Override
    public void onShow(Activity activity, ViewGroup viewGroup) {
        splashAd.showAd(viewGroup);
    }

    public void setSplashAD(SplashAD gdtSplashAd){
        this.splashAd = gdtSplashAd;
    }


    @Override
    public void onADClicked() {
        AcbLog.debug(TAG, "onADClicked()");
        onAdClicked();
    }

    @Override
    public void onADDismissed() {
        AcbLog.debug(TAG, "onADDismissed()");
        onAdClosed();
    }

    /**
     * Exposure, not onADPresent, is what marks the ad as displayed.
     */
    @Override
    public void onADExposure() {
        AcbLog.debug(TAG, "onAdShow()");
        onAdDisplayed();
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        if(loadListener != null){
            loadListener.onADLoaded(expireTimestamp);
        }

    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        AcbLog.debug(TAG, "onADTick()");
    }

    @Override
    public void onNoAD(AdError error) {
        if(loadListener != null){
            loadListener.onNoAD(error);
        }
    }
}
