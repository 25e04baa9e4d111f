/*
 * Wraps an already loaded Baidu InterstitialAd. The constructor installs a listener that turns the
 * SDK's present, click and dismiss callbacks into the base class's displayed, clicked and closed
 * events. showAd shows the ad only when the SDK reports it ready, and doRelease destroys the SDK
 * object once.
 */
package net.vallara.ads.adadapter.BaiducnInterstitialAdapter;

import android.app.Activity;

import com.baidu.mobads.sdk.api.InterstitialAd;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AcbLog;

public class BaiducnInterstitialAd extends AcbInterstitialAd{
    protected InterstitialAd interstitialAd;
    private Activity activity;

    public BaiducnInterstitialAd(Activity activity,AcbAdRequest request,InterstitialAd interstitialAd){
        super(request);
        this.interstitialAd=interstitialAd;
        this.activity=activity;
        // This listener is set after loading, in place of the one InterstitialLoader attached, so
        // events after the load reach this ad rather than the adapter.
        interstitialAd.setListener(new com.baidu.mobads.sdk.api.InterstitialAdListener() {
            @Override
            public void onAdReady() {
                AcbLog.debug("InterstitialAd","onAdReady");
            }

            @Override
            public void onAdPresent() {
                AcbLog.debug("InterstitialAd","onAdPresent");
                BaiducnInterstitialAd.super.onAdDisplayed();
            }

            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                AcbLog.debug("InterstitialAd","onAdClick");
                BaiducnInterstitialAd.super.onAdClicked();
            }

            @Override
            public void onAdDismissed() {
                AcbLog.debug("InterstitialAd", "onAdDismissed");
                BaiducnInterstitialAd.super.onAdClosed();
            }

            @Override
            public void onAdFailed(String reason) {
                AcbLog.debug("InterstitialAd", "onAdFailed");
            }
        });
    }
    @Override
    public void showAd(final Activity activity) {
        // If the ad is not ready, nothing happens and no callback fires. The activity parameter
        // hosts the ad, not the stored activity.
        if (interstitialAd.isAdReady()){
            interstitialAd.showAd(activity);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Nulling the field makes a repeated release a no-op.
        if(interstitialAd!=null){
            interstitialAd.destroy();
            interstitialAd=null;
        }
    }
}
