/*
 * Bids for and loads Adcaffe splash ads. startBidding creates a SplashAd on the main handler and
 * requests a bid for the first placement id; the bid listener keeps the returned SplashAd, reports
 * its price and fires the pending bidCallback once. onLoad then validates the request, starts SDK
 * initialization if needed, attaches splashAdListener and preloads. onLoaded wraps the SplashAd in
 * an AcbAdcaffepandaSplashAd and reports it as the single loaded ad. loadedAd doubles as an
 * ownership flag, so release frees the SplashAd only while no ad has claimed it.
 */
package net.vallara.ads.adadapter.AdcaffepandaSplashAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.splash.SplashAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbSplashAdapter;
import net.vallara.common.adcaffe.AdcaffeInitializer;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class AdcaffepandaSplashAdapter extends AcbSplashAdapter {
    private static final String LOG_TAG = "AdcaffepandaSplashAdapter";


    /**
     * Holds the SplashAd built for bidding until the bid response replaces it with the returned
     * one; null means bidding has not started.
     */
    private SplashAd splashAd;
    private AcbAdcaffepandaSplashAd loadedAd;

    public AdcaffepandaSplashAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    public static boolean initSDK(Context context) {
        // Returns false only below API 15 (ICE_CREAM_SANDWICH_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.info(LOG_TAG, "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        AdcaffeInitializer.initialize(application, callback, AcbExecutors.getInstance().getMainHandler());
    }

    private void releaseSplashAd() {
        // once an ad has loaded, the SplashAd is handed over to it
        if (splashAd != null && loadedAd == null) {
            splashAd.release();
        }
    }


    @Override
    public void release() {
        super.release();
        // Runs on the main handler after any already posted load task, so an ad that has loaded
        // by then keeps the SplashAd.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseSplashAd();
            }
        });
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    @Override
    public void onLoad() {

        // 未成功竞价
        if (splashAd == null) {
            AcbLog.error("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AcbError.create(1,
                    "Adcaffepanda interstitial adapter should bid before loading"));
            return;
        }

        // 没有传入参数
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Adcaffe Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // 如果请求的ID信息错误
        if (TextUtils.isEmpty(getAdRequest().getPlacementIds()[0])) {
            // Reached when TextUtils.isEmpty finds the first id null or empty, even though the
            // array itself is non-empty.
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // No callback is given, so the load continues right after this call whatever the outcome
        // of initialization.
        if (!AdcaffeInitializer.isInitialized()) {
            AdcaffeInitializer.ensureInitialized(null, null);
        }

        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Reported inside the posted task, so listeners see the start on the main
                    // handler, just before the listener is set and preload begins.
                    notifyLoadStarted();

                    // 设置监听器
                    splashAd.setSplashAdListener(splashAdListener);

                    // 开始请求广告
                    splashAd.preload();
                } catch (Throwable error) {
                    // Any throw from the SDK becomes a load failure carrying the full stack trace.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(error)));
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(1800, 100, 5);
    }

    private final BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            notifyBidFailed(AcbError.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(final AdCaffeAd ad) {
            AcbExecutors.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AcbLog.debug(LOG_TAG, "Get bid success");
                    // Replaces the SplashAd built in startBidding with the object the bid
                    // returned, which onLoad later preloads.
                    splashAd = (SplashAd) ad;
                    notifyBidSucceeded(splashAd.getPrice());
                    try {
                        // bidCallback is nulled after it fires, so a repeated response cannot call
                        // it twice; its exceptions are only printed.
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
    };

    @Override
    protected void startBidding() {
        // An empty placement list fails the bid at once, before anything is posted.
        if (adRequest.getPlacementIds().length <= 0) {
            notifyBidFailed(AcbError.create(15));
            return;
        }
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                splashAd = new SplashAd(context, bidConfig, adRequest, bidExtras);
                splashAd.requestBid(adRequest.getPlacementIds()[0], bidRequestListener);
            }
        });
    }

    private final SplashAd.SplashAdListener splashAdListener = new SplashAd.SplashAdListener() {

        @Override
        public void onFail(Exception e) {
            AcbLog.info(LOG_TAG, "onFail");
            // Example: an exception with message "timeout" and no cause yields "Adcaffepanda Error
            // code null Error msg timeout"; a null exception yields the fixed null text.
            String errorTrace = e == null ? "Adcaffepanda Error null" : "Adcaffepanda Error code " + e.getCause()
                    + " Error msg " + e.getMessage();
            notifyLoadFailed(AcbError.create("AdcaffepandaSplash", errorTrace));
        }

        @Override
        public void onLoaded(final SplashAd ad) {
            AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (AcbLog.isDebugging()) {
                        AcbLog.info(LOG_TAG, "onAdLoaded(), ad = " + ad);
                    }
                    if (null == ad) {
                        AcbLog.info(LOG_TAG, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbError.create(20));
                        return;
                    } else {
                        AcbLog.info(LOG_TAG, "onAdLoaded(), Load Success, Facebook!");
                        AcbAdcaffepandaSplashAd acbAd = new AcbAdcaffepandaSplashAd(adRequest, ad);
                        // Storing loadedAd before notifying makes a later releaseSplashAd leave
                        // this SplashAd to the ad, which frees it in its own doRelease.
                        loadedAd = acbAd;
                        List adList = new ArrayList<>();
                        adList.add(acbAd);
                        notifyLoadSucceeded(adList);
                    }
                }
            });
        }

        // A no-fill is reported with the same error used for a null loaded ad.
        @Override
        public void onNoAdAvailable(SplashAd ad) {
            AcbLog.info(LOG_TAG, "onNoAdAvailable");
            notifyLoadFailed(AcbError.create(20));
        }

        // Show, click, dismiss and timer events are handled by the listener the loaded ad installs
        // in its onShow.
        @Override
        public void onShow(SplashAd ad) {
        }

        @Override
        public void onClick(SplashAd ad) {
        }

        @Override
        public void onDismiss(SplashAd ad) {
        }

        @Override
        public void onTimerFinish(SplashAd ad) {
        }

    };

}
