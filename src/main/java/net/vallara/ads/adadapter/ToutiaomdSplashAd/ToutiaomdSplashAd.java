/*
 * Loads and shows a splash ad through the Bytedance mediation SDK in a container the caller
 * supplies, and reports every outcome through the AcbAd callbacks. Showing starts the load: onShow
 * hands off to onLoad. onLoad checks the placement ids, then on the main thread initializes the
 * SDK, creates a TTSplashAd for the first id and starts a load with a configured timeout. On load
 * success the callback shows the ad in the container that onLoad saved. The listener then records
 * the network id and eCPM and maps clicks, dismisses and skips to base-class events.
 */
package net.vallara.ads.adadapter.ToutiaomdSplashAd;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.splash.SplashAdManager;
import net.vallara.toutiao.ToutiaomdSdkInitializer;

public class ToutiaomdSplashAd extends AcbAd {
    private static final String TAG = "AcbToutiaomdSplashAd";
    /**
     * Default load timeout in milliseconds, passed to AcbConfig.optInteger for the
     * "toutiaosplash"/"loadTimeOut" setting.
     */
    private static final int TIMEOUT_MS = 3000;
    private TTSplashAd splashAd;
    /**
     * Set by onLoad before the load is posted and read by the load-success callback, so it must be
     * in place before any load completes.
     */
    private ViewGroup containerView;

    public ToutiaomdSplashAd(AcbAdRequest request) {
        super(request);
    }

    @Override
    public void onShow(Activity activity, ViewGroup container) {
        onLoad(activity, container);
    }

    public void onLoad(final Activity activity, final ViewGroup container) {
        int finalTimeout = AcbConfig.optInteger(SplashAdManager.getParams(), TIMEOUT_MS, "toutiaosplash", "loadTimeOut");
        AcbLog.debug("Toutiaomd finalTimeout == " + finalTimeout);
        containerView = container;
        // With no placement id the request fails with code 15 before any SDK work is posted.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.debug("Toutiaomd Splash Adapter onLoad() must have plamentId");
            onAdDisplayFailed(AcbError.create(15));
            return;
        }
        // SDK setup and ad creation run as a posted task on the main handler, so onLoad returns
        // before the load has started.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // If the SDK does not report itself initialized right after this call, the request
                // fails with the request's not-initialized code instead of waiting.
                ToutiaomdSdkInitializer.initSdk(null, null);
                AcbLog.debug("ToutiaomdAdCommon.isAlreadyInit()   " + ToutiaomdSdkInitializer.isInitialized());
                if (!ToutiaomdSdkInitializer.isInitialized()) {
                    onAdDisplayFailed(AcbError.create(adRequest.getNotInitErrorCode()));
                    return;
                }
                if (activity == null) {
                    onAdDisplayFailed(AcbError.create(23));
                    return;
                }
                // Only the first placement id is used, even when the request carries several.
                splashAd = new TTSplashAd(activity, adRequest.getPlacementIds()[0]);
                splashAd.setTTAdSplashListener(splashAdListener);


                AdSlot adSlot = new AdSlot.Builder()
                        .setImageAdSize(1080, 1920)
                        .build();

                // Both values fall back to an empty string and are passed to the SDK as
                // PangleNetworkRequestInfo alongside the slot.
                String lastappid = AcbConfig.optString(SplashAdManager.getParams(), "", "toutiaosplash", "lastappid");
                String lastadid = AcbConfig.optString(SplashAdManager.getParams(), "", "toutiaosplash", "lastadid");
                AcbLog.debug("Toutiaomd lastappid == " + lastappid + "，lastadid == " + lastadid);
                PangleNetworkRequestInfo pangleNetworkRequestInfo = new PangleNetworkRequestInfo(lastappid, lastadid);
                splashAd.loadAd(adSlot, pangleNetworkRequestInfo, splashAdLoadCallback, finalTimeout);

            }
        });


    }



    TTSplashAdListener splashAdListener = new TTSplashAdListener() {
        @Override
        public void onAdShow() {
            AcbLog.debug(TAG, "onAdShow");
            adRequest.setAdNetworkPlacementId(splashAd.getAdNetworkRitId());
            try {
                AcbLog.debug(TAG, "TtmdPlamentId :" + splashAd.getAdNetworkRitId() + ",PreEcpm" + splashAd.getPreEcpm());
                // The pre-eCPM string is parsed and divided by 100, for example "250" becomes 2.5,
                // and the result goes to both the request and this ad; if parsing throws, a
                // display failure is reported and onAdDisplayed is skipped.
                adRequest.setEcpm(Float.parseFloat(splashAd.getPreEcpm())/100);
                setEcpm(Float.parseFloat(splashAd.getPreEcpm())/100);
            } catch (Throwable e) {
                onAdDisplayFailed(AcbError.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                return;

            }

            onAdDisplayed();
        }

        @Override
        public void onAdClicked() {
            AcbLog.debug(TAG, "onAdClicked");
            // Qualified with the outer class because the listener declares its own onAdClicked.
            ToutiaomdSplashAd.this.onAdClicked();

        }

        @Override
        public void onAdDismiss() {
            AcbLog.debug(TAG, "onAdDismiss");
            onAdClosed();
        }

        @Override
        public void onAdSkip() {
            AcbLog.debug(TAG, "onAdSkip");
            // A skip is reported the same way as a dismiss, as a close.
            onAdClosed();
        }
    };

    TTSplashAdLoadCallback splashAdLoadCallback = new TTSplashAdLoadCallback() {
        @Override
        public void onSplashAdLoadSuccess() {
            // The ad is shown as soon as it loads, into the container saved by onLoad.
            if (splashAd != null) {
                splashAd.showAd(containerView);
            }
            AcbLog.debug(TAG, "load splash ad success ");
        }

        @Override
        public void onSplashAdLoadFail(AdError adError) {
            AcbLog.debug(TAG, "load splash ad error : " + adError.code + ", " + adError.message);
            onAdDisplayFailed(AcbError.create("ToutiaomdSplash", adError.code, adError.message));

        }

        @Override
        public void onAdLoadTimeout() {
            AcbLog.debug(TAG, "开屏广告加载超时.......");
            onAdDisplayFailed(AcbError.create("ToutiaomdSplash", "Time out"));
        }
    };

}
