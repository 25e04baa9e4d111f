/*
 * Loads a mediation interstitial or full-screen video ad for an AcbAdRequest and reports the
 * result through the AcbAdapter notify callbacks. onLoad validates the placement ids and
 * requirements, then runs on the shared handler. There it loads straight away, or, when the SDK
 * has no config yet, registers configCallback so that loadAd runs once config arrives. loadAd
 * reads videoAdType from the request config to pick the ad kind, builds an AdSlot sized or
 * oriented to match, and uses the first placement id. On success the SDK ad is wrapped in a
 * ToutiaomdInterstitialAd and delivered as a single-element list.
 */
package net.vallara.ads.adadapter.ToutiaomdInterstitialAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdUtils;
import net.vallara.toutiao.ToutiaomdSdkInitializer;
import net.vallara.toutiao.VideoOptionFactory;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class ToutiaomdInterstitialAdapter extends AcbAdapter {
    private static final String TAG = "ToutiaomdInterstitialAdapter";
    /**
     * Held in fields so the asynchronous load callbacks can wrap the same instance; each loadAd
     * call replaces the previous one.
     */
    private TTInterstitialAd interstitialAd;
    private TTFullVideoAd fullVideoAd;

    public ToutiaomdInterstitialAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Does no work and always reports success; the SDK setup itself goes through initializeSDK.
     */
    public static boolean initSDK(final Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        ToutiaomdSdkInitializer.initialize(application, callback, AcbExecutors.getInstance().getHandler());
    }

    /**
     * Registered by onLoad only when the SDK config is not yet loaded; its callback starts the
     * actual load.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AcbLog.debug(TAG, "load ad 在config 回调中加载广告");
            loadAd();
        }
    };

    private void loadAd() {
        // The request config decides the ad kind: interstitial, interstitial1x1, interstitial2x3
        // and interstitial3x2 load an image interstitial, and anything else loads a full-screen
        // video. "interstitial" is passed as the second argument to optString.
        String videoAdType = AcbConfig.optString(adRequest.getConfigMap(), "interstitial", new String[]{"videoAdType"});
        Activity mActivity;
        notifyLoadStarted();
        if (videoAdType.equals("interstitial") || videoAdType.equals("interstitial1x1") || videoAdType.equals("interstitial2x3") || videoAdType.equals("interstitial3x2")) {
            // The interstitial path needs the current activity; without one the load fails with
            // error 23 before any SDK call.
            mActivity = AppContextHolder.getInstance().getCurrentActivity();
            if (mActivity != null) {
                interstitialAd = new TTInterstitialAd(mActivity, adRequest.getPlacementIds()[0]);
                AdSlot adSlot;
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                if (videoAdType.equals("interstitial1x1")) {
                    // Width is the screen width minus 20 pixels, converted to dp by dividing by
                    // density, then rounded. For 1080 px at density 3: 1060/3 = 353.33, which
                    // rounds to 353, giving 353x353.
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(Math.round((screenWidth - 20) / metrics.density),
                                    Math.round((screenWidth - 20) / metrics.density)).build();
                } else if (videoAdType.equals("interstitial2x3")) {
                    // Height is width*3/2 in integer math: with a width of 353, 1059/2 = 529.
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(Math.round((screenWidth - 20) / metrics.density),
                                    Math.round((screenWidth - 20) / metrics.density) * 3 / 2).build();
                } else if (videoAdType.equals("interstitial3x2")) {
                    // Height is width*2/3 in integer math: with a width of 353, 706/3 = 235.
                    adSlot = new AdSlot.Builder()
                            .setImageAdSize(Math.round((screenWidth - 20) / metrics.density),
                                    Math.round((screenWidth - 20) / metrics.density) * 2 / 3).build();
                } else {
                    // The plain interstitial type uses a fixed 600x600 image size regardless of
                    // the screen.
                    adSlot = new AdSlot.Builder().setImageAdSize(600, 600).build();
                }
                interstitialAd.loadAd(adSlot, new TTInterstitialAdLoadCallback() {
                    @Override
                    public void onInterstitialLoad() {
                        AcbLog.debug(TAG, "load interaction ad success ! ");
                        // Wraps the same interstitialAd field that was just loaded; the wrapper's
                        // interstitial show path calls methods on it.
                        ToutiaomdInterstitialAd toutiaomdInterstitialAd = new ToutiaomdInterstitialAd(adRequest, interstitialAd);
                        List list = new ArrayList<>();
                        list.add(toutiaomdInterstitialAd);
                        notifyLoadSucceeded(list);
                    }

                    @Override
                    public void onInterstitialLoadFail(AdError adError) {
                        AcbLog.debug(TAG, "load interaction ad error : " + adError.code + ", " + adError.message);
                        notifyLoadFailed(AcbError.create("ToutiaomdInterstitial", adError.code, adError.message));
                    }
                });
            } else {
                // no activity available to host the ad
                notifyLoadFailed(AcbError.create(23));
            }
        } else {
            // The full-video path uses the top activity rather than the current one and likewise
            // fails with error 23 when there is none.
            mActivity = AppContextHolder.getInstance().getTopActivity();
            if (mActivity != null) {
                // Any value other than exactly "vertical" selects orientation 2.
                String videoOrientation = AcbConfig.optString(adRequest.getConfigMap(), "vertical", new String[]{"videoOrientation"});
                boolean videoStartMuted = AcbConfig.optBoolean(adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});

                // 1 = vertical, 2 = horizontal
                int orientation;
                if (videoOrientation.equals("vertical")) {
                    orientation = 1;
                } else {
                    orientation = 2;
                }
                fullVideoAd = new TTFullVideoAd(mActivity, adRequest.getPlacementIds()[0]);
                /**
                 *  adslot参数设置
                 */

                TTVideoOption ttVideoOption = VideoOptionFactory.buildVideoOption(videoStartMuted);
                AdSlot adSlot = new AdSlot.Builder().setTTVideoOption(ttVideoOption).setOrientation(orientation).build();

                // Success is reported from onFullVideoAdLoad, while onFullVideoCached only logs,
                // so the ad can be delivered before its video is cached.
                fullVideoAd.loadFullAd(adSlot, new TTFullVideoAdLoadCallback() {

                    @Override
                    public void onFullVideoAdLoad() {
                        AcbLog.debug(TAG, "onFullVideoAdLoad....加载成功！");
                        ToutiaomdInterstitialAd toutiaomdInterstitialAd = new ToutiaomdInterstitialAd(adRequest, fullVideoAd);

                        List list = new ArrayList<>();
                        list.add(toutiaomdInterstitialAd);
                        notifyLoadSucceeded(list);
                    }

                    @Override
                    public void onFullVideoCached() {
                        AcbLog.debug(TAG, "onFullVideoCached....缓存成功！");
                    }

                    @Override
                    public void onFullVideoLoadFail(AdError adError) {
                        AcbLog.debug(TAG, "load FullVideo ad error : " + adError.code + ", " + adError.message);
                        notifyLoadFailed(AcbError.create("ToutiaomdInterstitial", adError.code, adError.message));
                    }
                });
            } else {
                // no activity available to host the ad
                notifyLoadFailed(AcbError.create(23));
            }
        }
    }

    @Override
    protected boolean isSdkInitialized() {
        return ToutiaomdSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // An empty placement list fails with error 15 here, before loadAd reads element 0.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.debug("Toutiaomd Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // Requirements are checked before any SDK work; a mismatch fails with error 14.
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }
        // The SDK config check and the load run on the shared handler, not on the calling thread.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TTMediationAdSdk.configLoadSuccess()) {
                    AcbLog.debug(TAG, "load ad 当前config配置存在，直接加载广告");
                    loadAd();
                } else {
                    AcbLog.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
                    TTMediationAdSdk.registerConfigCallback(configCallback);
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);
    }

}
