package net.vallara.ads.base;

import android.app.Activity;
import android.view.ViewGroup;

import net.vallara.ads.base.analytics.AdEventReporter;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.EtlParamsUtils;

/**
 * An ad that a vendor adapter loaded for one request of a placement's waterfall. Subclasses tell
 * the core of their events through the public raisers onAdDisplayed, onAdClicked, onAdClosed and
 * onAdDisplayFailed; the listener hears of them on the main thread, and impressions, clicks and
 * rewards are logged as ETL ad events under the tag (or source) the ad was shown with.
 */
public class AcbAd {

    /** Events of a shown ad (splash ads use it directly; the other types extend it). */
    public interface AcbSplashAdListener {
        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();
    }

    public final AcbAdRequest adRequest;
    private final long loadTime = System.currentTimeMillis();
    private float ecpm = -1;
    private float realtimeBiddingPrice = -1;
    private AcbSplashAdListener adListener;
    private boolean released;
    /** Where in the app the ad was shown, and when it was displayed. */
    protected String showTag;
    protected long displayTime;

    public AcbAd(AcbAdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public AcbAdRequest getVendorConfig() {
        return adRequest;
    }

    public AcbAdRequest.Vendor getVendor() {
        return adRequest.getVendor();
    }

    public String getPlacementName() {
        return adRequest.getPlacementName();
    }

    public String getWaterfallId() {
        return adRequest.getWaterfallId();
    }

    /** The eCPM the adapter set, else the one configured for the request. */
    public float getEcpm() {
        return ecpm >= 0 ? ecpm : adRequest.getEcpm();
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public void setRealtimeBiddingPrice(float price) {
        this.realtimeBiddingPrice = price;
    }

    /** The price of a bidding ad, else its eCPM. */
    public float getCpmInfo() {
        return realtimeBiddingPrice >= 0 ? realtimeBiddingPrice : getEcpm();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > adRequest.getExpireTime() * 1000L;
    }

    /** The activity the ad was loaded with, for ads whose SDK ties them to one. */
    public Activity getLoadActivity() {
        return null;
    }

    protected AcbSplashAdListener getAdListener() {
        return adListener;
    }

    public void setAcbSplashAdListener(AcbSplashAdListener listener) {
        this.adListener = listener;
    }

    /** Shows a splash ad in the container; source names who asked for it. */
    public void show(Activity activity, ViewGroup container, String source) {
        showTag = source;
        onShow(activity, container);
    }

    /**
     * Shows a full-screen ad over the activity. tag names the place in the app that shows it;
     * logEvent is kept for the caller's own reporting.
     */
    public void show(Activity activity, String tag, boolean logEvent) {
        showTag = tag;
        if (activity == null) {
            onAdDisplayFailed(AcbError.create(23));
            return;
        }
        try {
            showAd(activity);
        } catch (Exception e) {
            onAdDisplayFailed(AcbError.create(9, e.getMessage()));
        }
    }

    /** Show hook of full-screen ads. */
    protected void showAd(Activity activity) {
    }

    /** Show hook of splash ads. */
    public void onShow(Activity activity, ViewGroup container) {
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        doRelease();
    }

    /** Release hook; overrides call super. */
    protected void doRelease() {
        adListener = null;
    }

    public void onAdDisplayed() {
        displayTime = System.currentTimeMillis();
        EtlParamsUtils.logAdImpression(showTag, null, null, adRequest, 1);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdDisplayed();
                }
            }
        });
    }

    public void onAdClicked() {
        EtlParamsUtils.logAdClick(showTag, null, null, displayTime, adRequest, 1);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void onAdClosed() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }

    /** A show that failed; listeners that are InterstitialAdListeners hear of it. */
    public void onAdDisplayFailed(final AcbError error) {
        AdEventReporter.reportAdShowFailed(adRequest);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (adListener instanceof AcbInterstitialAd.InterstitialAdListener) {
                    ((AcbInterstitialAd.InterstitialAdListener) adListener).onAdDisplayFailed(error);
                }
            }
        });
    }

    protected static void runOnMain(Runnable runnable) {
        AcbExecutors.getInstance().execute(runnable);
    }
}
