/*
 * Runs on the main handler: it creates the Baidu InterstitialAd for the first placement id, stores
 * it on the adapter, attaches an InterstitialLoadListener and starts loading. notifyLoadStarted
 * comes before loadAd, so the start is recorded before any load callback can report an outcome,
 * and any exception becomes a load failure that carries the stack trace.
 */
package net.vallara.ads.adadapter.BaiducnInterstitialAdapter;

import android.app.Activity;
import android.util.Log;

import com.baidu.mobads.sdk.api.InterstitialAd;

import net.vallara.ads.base.AcbError;

class InterstitialLoader implements Runnable {
    final BaiducnInterstitialAdapter adapter;
    final Activity activity;

    InterstitialLoader(BaiducnInterstitialAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void run() {
        final String placementId;

        try {
            placementId = adapter.adRequest.getPlacementIds()[0];
            adapter.interstitialAd = new InterstitialAd(activity,placementId);
            adapter.interstitialAd.setListener(new InterstitialLoadListener(this));
            adapter.notifyLoadStarted();
            adapter.interstitialAd.loadAd();
        } catch (Exception exception) {
            adapter.notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(exception)));
        }
    }
}
