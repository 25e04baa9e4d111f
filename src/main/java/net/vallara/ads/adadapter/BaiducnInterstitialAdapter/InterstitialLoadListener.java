/*
 * Receives the SDK's callbacks while an interstitial is loading and reports the outcome to the
 * adapter through the loader's references. On onAdReady it wraps the adapter's InterstitialAd,
 * clears the adapter's field and reports success; onAdFailed reports a failure carrying the SDK's
 * reason.
 */
package net.vallara.ads.adadapter.BaiducnInterstitialAdapter;

import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;

import java.util.ArrayList;

import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

class InterstitialLoadListener implements InterstitialAdListener {
    final InterstitialLoader loader;

    InterstitialLoadListener(InterstitialLoader loader) {
        this.loader = loader;
    }

    /**
     * Click, dismiss and present only log here. Once the ad is wrapped, its own listener receives
     * these events.
     */
    @Override
    public void onAdClick(InterstitialAd interstitialAd) {
        AcbLog.debug("BaiducnInterstitialAdapter :onAdClick");
    }

    @Override
    public void onAdDismissed() {
        AcbLog.debug("BaiducnInterstitialAdapter :onAdDismissed");
    }

    @Override
    public void onAdFailed(String reason) {
        AcbLog.debug("BaiducnInterstitialAdapter :onAdFailed"+reason);
        loader.adapter.notifyLoadFailed(AcbError.create("BaiducnInterstitialAdapter", "onAdFailed"+reason));
    }

    @Override
    public void onAdPresent() {
        AcbLog.debug("BaiducnInterstitialAdapter :onAdPresent");
    }

    @Override
    public void onAdReady() {
        AcbLog.debug("BaiducnInterstitialAdapter :onAdReady");
        // The wrapper must be built before the field is cleared because it reads the ad from that
        // field. Clearing it afterwards keeps the adapter's release from destroying the ad that
        // was handed over.
        BaiducnInterstitialAd baiducnInterstitialAd = new BaiducnInterstitialAd(loader.activity, loader.adapter.adRequest, loader.adapter.interstitialAd);
        ArrayList ads = new ArrayList<>();
        ads.add(baiducnInterstitialAd);
        loader.adapter.interstitialAd = null;
        loader.adapter.notifyLoadSucceeded(ads);
    }
}
