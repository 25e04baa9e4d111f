/*
 * Loads one banner ad from the ByteDance mediation SDK and reports the result to the AcbAdapter
 * base through notifyLoadStarted, notifyLoadSucceeded and notifyLoadFailed. onLoad checks for an
 * activity, a placement id and the request's requirements. It then posts to the executor handler,
 * where it builds a slot from the ad size and reads the "materialType" config to choose a path. If
 * the SDK config is not yet loaded, it defers to configCallback. The banner path loads a
 * TTBannerViewAd whose events go through bannerListener to bannerAd. The native path loads an
 * express TTNativeAd and reports success only after it renders. Both paths copy the network
 * placement id and a pre-ecpm divided by 100 onto the request and the ad.
 */
package net.vallara.ads.adadapter.ToutiaomdBannerAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.ToutiaomdSdkInitializer;
import net.vallara.toutiao.VideoOptionFactory;

public class ToutiaomdBannerAdapter extends AcbAdapter {
    /**
     * Held weakly so the adapter does not keep the activity alive; captured in onLoad and read
     * again in loadBannerAd.
     */
    private WeakReference<Activity> activityRef;
    private TTBannerViewAd bannerView;
    private static final String TAG = "ToutiaomdBannerAdapter";

    /**
     * Written in onLoad and read later by configCallback to pick the same load path.
     */
    private boolean useNativeMaterial;
    /**
     * Target of bannerListener's show and click events; set when the banner path loads.
     */
    private ToutiaomdBannerAd bannerAd;
    private ToutiaomdBannerAd nativeAd;
    /**
     * Built in onLoad and used only by the banner path; loadNativeAd builds its own local slot.
     */
    private AdSlot adSlot;
    private TTUnifiedNativeAd unifiedNativeAd;


    public ToutiaomdBannerAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    /**
     * Always reports true; the SDK is set up by initializeSDK instead.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    /**
     * Initialization is delegated, with the executor handler passed along with the completion
     * runnable.
     */
    public static void initializeSDK(final Application application, final Runnable completionHandler) {
        ToutiaomdSdkInitializer.initialize(application, completionHandler, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return ToutiaomdSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // The current activity is captured here for the banner path to use later.
        activityRef = new WeakReference<>(AppContextHolder.getInstance().getCurrentActivity());

        Activity activity = activityRef.get();
        if (activity == null) {
            AcbLog.debug("Toutiaomd Banner Adapter onLoad() must have activity");
            notifyLoadFailed(AcbError.create(23));
            return;
        }

        // Only the first placement id is used later, so an empty array fails the load here.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.debug("Toutiaomd Banner Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // The checks above run on the calling thread; slot building and all SDK calls run on the
        // executor handler.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                int acwidth = adRequest.getAdSize().getWidth();
                int acheight = adRequest.getAdSize().getHeight();

                // Only an exact 16 by 9 ad size selects banner size 3; any other pair, such as 320
                // by 50, gets size 1.
                if (acwidth == 16 && acheight == 9) {
                    adSlot = new AdSlot.Builder()
                            .setAdCount(1)
                            .setBannerSize(3)
                            .build();
                } else {
                    adSlot = new AdSlot.Builder()
                            .setAdCount(1)
                            .setBannerSize(1)
                            .build();

                }
                //通过远程接口的 @materialType = native 语音 决定是Native渲染还是其他渲染
                //言下之意是 Toutiaomd 的 banner 有多种广告形式
                final String toutiaomdMaterialType = AcbConfig.optString(ToutiaomdBannerAdapter.this.adRequest.getConfigMap(), "banner", new String[]{"materialType"});
                // Only the exact string "native" selects the native path; any other value,
                // including "Native", takes the banner path.
                boolean useNativeMaterial = toutiaomdMaterialType.equals("native");
                ToutiaomdBannerAdapter.this.useNativeMaterial = useNativeMaterial;

                // Load start is reported before either path begins, so later success or failure
                // always follows it.
                notifyLoadStarted();

                if (useNativeMaterial) {
                    // When the SDK config is not loaded yet, loading waits for configCallback
                    // instead of starting now.
                    if (TTMediationAdSdk.configLoadSuccess()) {
                        AcbLog.debug(TAG, "load ad 当前config配置存在，直接加载广告");
                        loadNativeAd();
                    } else {
                        AcbLog.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
                        TTMediationAdSdk.registerConfigCallback(configCallback);
                    }
                } else {
                    if (TTMediationAdSdk.configLoadSuccess()) {
                        AcbLog.debug(TAG, "load ad 当前config配置存在，直接加载广告");
                        loadBannerAd();
                    } else {
                        AcbLog.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
                        TTAdsSdk.registerConfigCallback(configCallback);
                    }
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        // Cache settings are passed to the request unchanged as defaults.
        adRequest.setCacheConfig(3600, 100, 5);
    }

    /**
     * Uses the slot built in onLoad and the activity captured there.
     */
    private void loadBannerAd() {
        Activity activity = activityRef.get();
        bannerView = new TTBannerViewAd(activity, adRequest.getPlacementIds()[0]);

        // The banner refreshes itself with a period of 30 and shows a close button.
        bannerView.setRefreshTime(30);
        bannerView.setAllowShowCloseBtn(true);
        // The listener is attached before loadAd so that show and click events reach bannerAd.
        bannerView.setTTAdBannerListener(bannerListener);

        bannerView.loadAd(adSlot, new TTAdBannerLoadCallBack() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                Log.e(TAG, "load banner ad error : " + adError.code + ", " + adError.message);
                notifyLoadFailed(AcbError.create("ToutiaomdBanner", adError.code, adError.message));
            }

            @Override
            public void onAdLoaded() {
                if (bannerView != null) {
                    View view = bannerView.getBannerView();
                    // A loaded banner with no view fails the load instead of producing an empty
                    // wrapper.
                    if (view == null) {
                        notifyLoadFailed(AcbError.create("ToutiaomdBanner", "TTBannerView.getBannerView == null"));
                        return;
                    } else {
                        List<AcbNativeAd> acbNativeAdList = new ArrayList<>();
                        bannerAd = new ToutiaomdBannerAd(adRequest, view);
                        acbNativeAdList.add(bannerAd);

                        // The request records the placement id reported by the serving network,
                        // not the configured id.
                        adRequest.setAdNetworkPlacementId(bannerView.getAdNetworkRitId());
                        try {
                            AcbLog.debug(TAG, "TtmdPlamentId :" + bannerView.getAdNetworkRitId() + ",PreEcpm" + bannerView.getPreEcpm());
                            // The SDK's pre-ecpm string is parsed and divided by 100 for both
                            // request and ad, so "1250" gives 12.5; a string that does not parse
                            // fails the whole load.
                            adRequest.setEcpm(Float.parseFloat(bannerView.getPreEcpm()) / 100);
                            bannerAd.setEcpm(Float.parseFloat(bannerView.getPreEcpm()) / 100);
                        } catch (Throwable e) {
                            notifyLoadFailed(AcbError.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                            return;
                        }

                        notifyLoadSucceeded(acbNativeAdList);
                    }
                }
                AcbLog.debug(TAG, "banner load success ");
            }
        });
    }


    /**
     * Show and click events are forwarded to the most recently loaded bannerAd; the other events
     * are only logged.
     */
    TTAdBannerListener bannerListener = new TTAdBannerListener() {

        @Override
        public void onAdShow() {
            AcbLog.debug(TAG, "onAdShow");
            bannerAd.onAdDisplayed();
        }

        @Override
        public void onAdClicked() {
            AcbLog.debug(TAG, "onAdClicked");
            bannerAd.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            AcbLog.debug(TAG, "onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            AcbLog.debug(TAG, "onAdLeftApplication");
        }

        // Closing here is only logged and does not close the wrapper.
        @Override
        public void onAdClosed() {
            AcbLog.debug(TAG, "onAdClosed");
        }
    };


    /**
     * Reads useNativeMaterial when the config arrives, so the path matches the one chosen in
     * onLoad.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e(TAG, "load ad 在config 回调中加载广告");
            if (useNativeMaterial) {
                loadNativeAd();
            } else {
                loadBannerAd();
            }
        }
    };


    /**
     * Builds an express native slot with a video option, an image size of 300 by 0 and a single
     * ad, independent of the adSlot field.
     */
    private void loadNativeAd() {
        AdSlot adSlot = null;
        String placementId = adRequest.getPlacementIds()[0];
        unifiedNativeAd = new TTUnifiedNativeAd(context, placementId);


        //build a new slot for Native Ad
        boolean videoStartMuted = AcbConfig.optBoolean(
                ToutiaomdBannerAdapter.this.adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});

        adSlot = new AdSlot.Builder()
                .setTTVideoOption(VideoOptionFactory.buildVideoOption(videoStartMuted))
                .setImageAdSize(300, 0)
                .setAdCount(1)
                .setAdStyleType(AdSlot.TYPE_EXPRESS_AD)
                .build();
        unifiedNativeAd.loadAd(adSlot, new TTNativeAdLoadCallback() {

            @Override
            public void onAdLoaded(List<TTNativeAd> mTTAdList) {
                // A null or empty result list fails the load.
                if (mTTAdList == null || mTTAdList.isEmpty()) {
                    notifyLoadFailed(AcbError.create("ToutiaoNative Mediation", "No ad"));
                } else {
                    if (mTTAdList == null || mTTAdList.isEmpty()) {
                        notifyLoadFailed(AcbError.create("ToutiaoNative", "No ad"));
                    } else {
                        // Only the first ad is used; any further ads in the list are ignored.
                        final TTNativeAd ttNativeAd = mTTAdList.get(0);
                        if (ttNativeAd != null) {
                            nativeAd = new ToutiaomdBannerAd(adRequest, ttNativeAd);
                            // Success is reported only after rendering: the success runnable
                            // records the placement id and ecpm, then notifies, while a render
                            // failure fails the load.
                            nativeAd.renderAd(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<AcbNativeAd> nativeAds = new ArrayList<>();
                                    nativeAds.add(nativeAd);

                                    adRequest.setAdNetworkPlacementId(ttNativeAd.getAdNetworkRitId());
                                    try {
                                        AcbLog.debug(TAG, "TtmdPlamentId :" + ttNativeAd.getAdNetworkRitId() + ",PreEcpm" + ttNativeAd.getPreEcpm());
                                        // Same scaling as the banner path: a pre-ecpm of "800"
                                        // becomes 8.0; a parse failure reports a load failure
                                        // instead of success.
                                        adRequest.setEcpm(Float.parseFloat(ttNativeAd.getPreEcpm()) / 100);
                                        nativeAd.setEcpm(Float.parseFloat(ttNativeAd.getPreEcpm()) / 100);
                                    } catch (Throwable e) {
                                        notifyLoadFailed(AcbError.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                                        return;
                                    }

                                    notifyLoadSucceeded(nativeAds);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    notifyLoadFailed(AcbError.create("ToutiaoNative", "load success but render fail"));
                                }
                            });
                        } else {
                            notifyLoadFailed(AcbError.create("ToutiaoNative", "No ad"));
                        }
                    }
                }
            }

            @Override
            public void onAdLoadedFial(AdError adError) {
                AcbLog.debug(TAG, "load Native ad error : " + adError.code + ", " + adError.message);
                // The SDK's error code and message are carried into the load failure.
                notifyLoadFailed(AcbError.create("ToutiaoNative", adError.code, adError.message));
            }
        });
    }
}
