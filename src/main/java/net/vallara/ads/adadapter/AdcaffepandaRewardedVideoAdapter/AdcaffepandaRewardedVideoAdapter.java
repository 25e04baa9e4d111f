/*
 * Bids for and loads Adcaffe rewarded video ads in two phases. startBidding builds a
 * RewardedVideoView on the main handler and requests a bid, and the bid listener stores the
 * returned view, reports its price and fires the pending bidCallback once. onLoad must come after
 * a successful bid: it attaches the loading listener, records the bid price and preloads. onLoaded
 * then wraps the view in an AcbAdcaffepandaRewardedVideoAd carrying that price. The loadedAd field
 * marks ownership of the view, so release frees the view only while no ad has taken it.
 */
package net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.rewardedvideo.RewardedVideoView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbRewardAdapter;
import net.vallara.ads.base.AdUtils;
import net.vallara.common.adcaffe.AdcaffeInitializer;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

/**
 * Adcaffepanda RewardedVideo Adapter
 */
public class AdcaffepandaRewardedVideoAdapter extends AcbRewardAdapter {
    private static final String LOG_TAG = "AdcaffepandaNativeAdapter";

    /**
     * Set twice: first to the view built for the bid request, then to the view returned by the bid
     * response; null means no bid has been started.
     */
    private RewardedVideoView rewardedVideoView;
    private AcbAdcaffepandaRewardedVideoAd loadedAd;
    /**
     * Price read from the view when loading starts, then copied onto the loaded ad as both eCPM
     * and real-time bidding price after narrowing to float.
     */
    private double bidPrice;

    public AdcaffepandaRewardedVideoAdapter(Context context, AcbAdRequest request) {
        super(context, request);

    }

    private BidRequestListener bidRequestListener = new BidRequestListener() {
        @Override
        public void onFail(Exception e) {
            notifyBidFailed(AcbError.create(90, e.getMessage()));
        }

        @Override
        public void onResponse(final AdCaffeAd ad) {
            AcbExecutors.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The bid response replaces the view built in startBidding, so onLoad later
                    // preloads the object the bid returned.
                    rewardedVideoView = (RewardedVideoView) ad;
                    notifyBidSucceeded(rewardedVideoView.getPrice());
                    try {
                        // bidCallback is cleared after it fires, so a second response does not
                        // call it again; an exception from it is only printed.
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

    private RewardedVideoView.RewardedvideoAdListener rewardedVideoListener = new RewardedVideoView.RewardedvideoAdListener() {
        @Override
        public void onFail(Exception e) {
            AcbLog.info(LOG_TAG, "onLoadFailed");
            notifyLoadFailed(AcbError.create("Adcaffe RewardedVideo", e.getMessage()));
        }

        @Override
        public void onLoaded(final RewardedVideoView ad) {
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
                        AcbLog.info(LOG_TAG, "onAdLoaded(), Load Success, Adcaffe!");
                        // The ad's constructor moves the view's listener over to the ad, so
                        // show-time callbacks go to the ad and never reach this adapter's empty
                        // handlers.
                        loadedAd = new AcbAdcaffepandaRewardedVideoAd(adRequest, ad);
                        loadedAd.setEcpm((float) bidPrice);
                        AcbLog.debug("Single:[RealtimeBiddingPrice]=" + bidPrice);
                        loadedAd.setRealtimeBiddingPrice((float) bidPrice);
                        List adList = new ArrayList<>();
                        adList.add(loadedAd);
                        notifyLoadSucceeded(adList);
                    }
                }
            });
        }

        @Override
        public void onClick(RewardedVideoView view) {
        }

        @Override
        public void onDismiss(RewardedVideoView view) {
        }

        @Override
        public void onNoAdAvailable(RewardedVideoView view) {
            AcbLog.info(LOG_TAG, "onNoAdAvailable");
            notifyLoadFailed(AcbError.create(20));
        }

        @Override
        public void onReward(RewardedVideoView view) {
        }

        @Override

        public void onShow(RewardedVideoView view) {
        }

    };

    /**
     * SDK API 版本检查
     */
    public static boolean initSDK(Context context) {

        // Returns false only below API 15 (ICE_CREAM_SANDWICH_MR1); every newer device passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.info(LOG_TAG, "create Ad, Adcaffe, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        AdcaffeInitializer.initialize(application, callback, AcbExecutors.getInstance().getMainHandler());
    }

    private void releaseRewardedVideoView() {
        // once an ad has loaded, the view is handed over to it
        if (rewardedVideoView != null && loadedAd == null) {
            rewardedVideoView.release();
        }
    }

    @Override
    public void release() {
        super.release();
        // Posted to the main handler, where onLoad's task also runs. A release requested after
        // onLoad therefore leaves the view to the ad once one has loaded.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                releaseRewardedVideoView();
            }
        });
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdcaffeInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // A null view means no bid was started, or its posted task has not run yet, so there is
        // nothing to preload.
        if (null == rewardedVideoView) {
            // 未成功竞价
            AcbLog.error("Adcaffepanda interstitial adapter should bid before loading");
            notifyLoadFailed(AcbError.create(1,
                    "Adcaffepanda interstitial adapter should bid before loading"));
            return;
        }

        // 没有传入参数
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Adcaffe RewardedVideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rewardedVideoView == null){
                        notifyLoadFailed(AcbError.create(91,"adcaffe must bidding"));
                        return;
                    }
                    notifyLoadStarted();
                    // The price must be read before preload so that onLoaded, which runs later on
                    // the same main handler, can stamp it on the ad.
                    bidPrice = rewardedVideoView.getPrice();
                    // Attached before preload so that a load result arriving straight away still
                    // finds the listener.
                    rewardedVideoView.setRewardedvideoAdListener(rewardedVideoListener);
                    rewardedVideoView.preload();

                } catch (Throwable error) {
                    // Any throw, including one from the SDK, becomes a load failure with the full
                    // stack trace in its message.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(error)));
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(1800, 100, 5);
    }

    @Override
    protected void startBidding() {
        // Without a placement id there is nothing to bid on, so the bid fails at once, before
        // anything is posted.
        if (adRequest.getPlacementIds().length <= 0) {
            notifyBidFailed(AcbError.create(15));
            return;
        }
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Built on the main handler; only the first placement id is used for the bid.
                rewardedVideoView = new RewardedVideoView(context, bidConfig, adRequest, bidExtras);
                rewardedVideoView.requestBid(adRequest.getPlacementIds()[0], bidRequestListener);
            }
        });
    }
}
