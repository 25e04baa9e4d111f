/*
 * Runs a two-step bid-then-load flow for interstitials from one ad SDK. startBidding creates an
 * InterstitialView on the main handler and requests a bid for the first placement id. The response
 * stores the returned view, reports its price and fires the one-shot bidCallback. onLoad requires
 * that stored view: it copies the view's price, swaps in the load listener and preloads. onLoaded
 * then wraps the view in AdcaffepandaInterstitialAd, priced at the bid. The interstitialView,
 * price and preloading fields are shared across these steps and are written from posted runnables.
 */
package net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.interstitial.InterstitialView;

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

public class AdcaffepandaInterstitialAdapter extends AcbInterstitialAdapter {
    private static final String TAG = "AdcaffepandaInterstitialAdapter";
    /**
     * Created by the bid runnable and then replaced by the view from the bid response. It stays
     * null until the bid runnable has run, and onLoad fails with code 1 while it is null.
     */
    private InterstitialView interstitialView;
    /**
     * Bid price captured when loading starts. It is narrowed to float and set as both the eCPM and
     * the realtime bidding price of the loaded ad.
     */
    private double price;
    // Set once load() has started; the view is then no longer released by release()
    private boolean preloading = false;

    private BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onResponse(AdCaffeAd ad) {
            // The response is handled on the executor's general handler, while bidding and loading
            // run on the main handler.
            AcbExecutors.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    interstitialView = (InterstitialView) ad;
                    // Reports the price of the returned view; onLoad reads the price from the same
                    // view again later.
                    notifyBidSucceeded(interstitialView.getPrice());

                    try {
                        // bidCallback is cleared after it fires, so it runs at most once per
                        // assignment. An exception from it is printed and leaves the reported bid
                        // success in place.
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

    private InterstitialView.InterstitialAdListener interstitialAdListener = new InterstitialView.InterstitialAdListener() {
        @Override
        public void onFail(Exception error) {
            AcbLog.debug(TAG, "onLoadFailed");
            notifyLoadFailed(AcbError.create("Facebook Interstitial", error.getMessage()));
        }

        @Override
        public void onLoaded(InterstitialView ad) {

            // Both the result and the price are read on the main handler. onLoad's runnable sets
            // price on that same handler before calling preload, so price is already in place
            // here.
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
                        // The ad's constructor installs its own listener on the view, so later
                        // click, show and dismiss events reach the ad.
                        AcbAd acbAd = new AdcaffepandaInterstitialAd(adRequest, ad);
                        // Example: a bid price of 1.25 gives eCPM 1.25f and realtime bidding price
                        // 1.25f.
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

        @Override
        public void onNoAdAvailable(InterstitialView ad) {
            AcbLog.debug(TAG, "onNoAdAvailable");
            notifyLoadFailed(AcbError.create(20));
        }

        // Interaction callbacks are empty here; AdcaffepandaInterstitialAd reports them after
        // load.
        @Override
        public void onClick(InterstitialView view) {

        }

        @Override
        public void onDismiss(InterstitialView view) {

        }

        @Override
        public void onShow(InterstitialView view) {

        }
    };

    public AdcaffepandaInterstitialAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    /**
     * Returns false only below API level 15 (ICE_CREAM_SANDWICH_MR1) and true otherwise, whatever
     * the context.
     */
    public static boolean initSDK(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.debug(TAG, "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    /**
     * Delegates to the shared initializer and passes the main handler along with the callback.
     */
    public static void initializeSDK(Application sourceApplication, Runnable callback) {
        AdcaffeInitializer.initialize(sourceApplication, callback, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    protected void startBidding() {
        // The view is created and the bid is requested on the main handler. Only the first
        // placement id is used; without one the bid fails with code 15.
        if (adRequest.getPlacementIds().length <= 0) {
            notifyBidFailed(AcbError.create(15));
            return;
        }
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // bidConfig and bidExtras come from the base adapter and go straight into the new
                // view.
                interstitialView = new InterstitialView(context, bidConfig, adRequest, bidExtras);
                interstitialView.requestBid(adRequest.getPlacementIds()[0], bidRequestListener);
            }
        });
    }


    @Override
    public void release() {
        super.release();
        // The view is released on the main handler after super.release().
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseView();
            }
        });
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        if (interstitialView == null) {
            AcbLog.error("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AcbError.create(1, "Adcaffepanda interstitial adapter should bid before loading"));
            return;
        }

        // An empty placement id array fails with code 15, matching the guard in startBidding.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // The requirement check fails with code 14 before any SDK work is posted.
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Set before anything that can throw, so even a failed preload keeps release()
                    // from releasing the view.
                    preloading = true;
                    notifyLoadStarted();
                    // Price is read here from the view stored by the bid response.
                    price = interstitialView.getPrice();
                    // The load listener takes over from here, so preload results reach
                    // notifyLoadSucceeded or notifyLoadFailed.
                    interstitialView.setInterstitialAdListener(interstitialAdListener);
                    interstitialView.preload();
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
     * Releases the view only if no load has started. Once preloading is true the view is left
     * alone, because onLoaded hands that same object to AdcaffepandaInterstitialAd.
     */
    private void releaseView() {
        if (null != interstitialView) {
            if (!preloading) {
                interstitialView.release();
            }
        }
    }

}
