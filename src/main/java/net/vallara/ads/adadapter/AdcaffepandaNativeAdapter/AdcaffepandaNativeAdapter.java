/*
 * Runs the bid-then-load flow for native ads from the same SDK, built on the interstitial adapter
 * base class. startBidding builds an AdCaffeNativeAd with a fixed NativeAdAdapter layout and
 * requests a bid for the first placement id. The response stores the ad and reports its price on
 * the main handler. onLoad requires that stored ad: it records its price, sets the load listener
 * and preloads. onAdLoaded then wraps the result in AdcaffepandaNativeAd at the bid price. release
 * only drops the reference, and only if loading has not started.
 */
package net.vallara.ads.adadapter.AdcaffepandaNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdAdapter;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdUtils;
import net.vallara.common.adcaffe.AdcaffeInitializer;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class AdcaffepandaNativeAdapter extends AcbInterstitialAdapter {
    private static final String TAG = "AdcaffepandaNativeAdapter";
    /**
     * Set by the bid runnable and replaced by the bid response. onLoad fails with code 1 while it
     * is null.
     */
    private AdCaffeNativeAd nativeAd;
    /**
     * Bid price read when loading starts and later applied as both eCPM and realtime bidding
     * price.
     */
    private double price;
    // Set once load() has started; the ad is then kept by release()
    private boolean preloading = false;


    private BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onResponse(AdCaffeAd ad) {
            // The bid response is handled on the main handler, the same handler that onLoad posts
            // to.
            AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    nativeAd = (AdCaffeNativeAd) ad;
                    notifyBidSucceeded(nativeAd.getPrice());

                    try {
                        // The callback is cleared after firing so it runs at most once. An
                        // exception from it is printed and leaves the bid success in place.
                        if (bidCallback != null) {
                            bidCallback.onBidFinished();
                            bidCallback = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public void onFail(Exception error) {
            notifyBidFailed(AcbError.create(90, error.getMessage()));
        }
    };

    private NativeAdManager.NativeAdListener nativeAdListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onNoAdAvailable() {
            // No fill fails the load with code 20, the same code used below for a null loaded ad.
            notifyLoadFailed(AcbError.create(20));
        }

        // These stay empty because AdcaffepandaNativeAd sets its own listener in its constructor
        // and reports clicks and shows.
        @Override
        public void onAdClick() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onFail(Exception error) {
            AcbLog.debug(TAG, "onLoadFailed");
            notifyLoadFailed(AcbError.create("Facebook Interstitial", error.getMessage()));
        }

        @Override
        public void onAdLoaded(AdCaffeNativeAd ad) {

            // Handled on the main handler. price was set there by onLoad's runnable before
            // preload, so it is already current.
            AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
                public void run() {
                    if (AcbLog.isDebugging()) {
                        AcbLog.debug(TAG, "onAdLoaded(), ad = " + ad);
                    }

                    if (ad == null) {
                        AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbError.create(20));
                    } else {
                        AcbLog.debug(TAG, "onAdLoaded(), Load Success, Facebook!");
                        AcbAd acbAd = new AdcaffepandaNativeAd(adRequest, ad);
                        // Example: a bid price of 0.8 gives eCPM 0.8f and realtime bidding price
                        // 0.8f.
                        acbAd.setEcpm((float) price);
                        acbAd.setRealtimeBiddingPrice((float) price);
                        AcbLog.info("Single:[RealtimeBiddingPrice]=" + price);
                        List<AcbAd> adList = new ArrayList<>();
                        adList.add(acbAd);
                        notifyLoadSucceeded(adList);
                    }
                }
            });
        }
    };

    public AdcaffepandaNativeAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    public static boolean initSDK(final Context context) {
        // Returns false only below API level 15 and true otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.debug(TAG, "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application sourceApplication, Runnable callback) {
        AdcaffeInitializer.initialize(sourceApplication, callback, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    protected void startBidding() {
        if (adRequest.getPlacementIds().length <= 0) {
            notifyBidFailed(AcbError.create(15));
            return;
        }
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                nativeAd = new AdCaffeNativeAd(context, bidConfig, adRequest, bidExtras);
                // The same four layout values are used for every bid request.
                NativeAdAdapter nativeAdAdapter = new NativeAdAdapter(50, 50, 380, 200);
                nativeAd.setAdapter(nativeAdAdapter);
                // Only the first placement id is bid on; the guard above ensures that one exists.
                nativeAd.requestBid(adRequest.getPlacementIds()[0], bidRequestListener);
            }
        });
    }


    @Override
    public void release() {
        super.release();
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseAd();
            }
        });
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        if (nativeAd == null) {
            AcbLog.error("Adcaffepanda native adapter should bid before loading");
            notifyLoadFailed(AcbError.create(1, "Adcaffepanda native adapter should bid before loading"));
            return;
        }

        // An empty placement id array fails with code 15.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // Requirements are checked before any SDK work is posted, and a failure gives code 14.
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Set before any call that can throw, so release() keeps the ad reference even
                    // if preload fails.
                    preloading = true;
                    notifyLoadStarted();
                    // Price is taken from the ad stored by the bid response.
                    price = nativeAd.getPrice();
                    // From here on, preload results reach notifyLoadSucceeded or notifyLoadFailed
                    // through this listener.
                    nativeAd.setListener(nativeAdListener);
                    nativeAd.preload();
                } catch (Throwable t) {
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(t)));
                }
            }
        });

    }


    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(1800, 100, 5);
    }


    /**
     * Only clears the reference and calls nothing on the SDK ad. After loading has started, the
     * reference is kept.
     */
    private void releaseAd() {
        if (null != nativeAd) {
            if (!preloading) {
                nativeAd = null;
            }
        }
    }

}
