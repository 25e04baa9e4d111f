/*
 * Loads Toutiao interstitial inventory for an AcbAdRequest. onLoad checks the app id, app name,
 * placement ids and device requirements and fails the request on any miss. Then, on the main
 * handler, it builds an AdSlot from the screen size and config and asks the SDK for either a
 * full-screen video or an interaction express ad. A full-screen video is reported as loaded as
 * soon as the SDK returns it. An express ad is wrapped and rendered first, and success is reported
 * only after the render succeeds, using just the first ad returned.
 */
package net.vallara.ads.adadapter.ToutiaoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdUtils;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.ToutiaoSdkInitializer;

public class ToutiaoInterstitialAdapter extends AcbAdapter {

    private static final String TAG = "ToutiaoInterstitialAdapter";

    public ToutiaoInterstitialAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);
    }

    @Override
    protected boolean isSdkInitialized() {
        return ToutiaoSdkInitializer.isInitialized();
    }

    public static void initializeSDK(Application application, Runnable completion) {
        ToutiaoSdkInitializer.initialize(application, completion, AcbExecutors.getInstance().getMainHandler());
    }

    /**
     * Returns true without using the context; real setup goes through initializeSDK.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    @Override
    public void onLoad() {
        String appID = RemoteConfigManager.getStringOr("", new String[]{});
        String appName = RemoteConfigManager.getStringOr("", new String[]{});
        // These checks fail before notifyLoadStarted runs, so a rejected request never reports a
        // start.
        if (TextUtils.isEmpty(appID)) {
            AcbLog.error("Toutiao Intersitial Adapter onLoad() must have appId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (TextUtils.isEmpty(appName)) {
            AcbLog.error("Toutiao Intersitial Adapter onLoad() must have appName");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // Only the first placement id is used when building the slot.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Toutiao Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // Device requirements are checked synchronously; the SDK request itself runs later on the
        // main thread.
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // The SDK ad native object is created and the slot is built inside this main-thread task,
        // so load results arrive after onLoad returns.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Image sizes use raw pixels, while express sizes are converted to dp by dividing
                // by density, for example 1080 px at density 3 gives 360 dp.
                int widthPx, heightPx;
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                widthPx = displayMetrics.widthPixels;
                heightPx = displayMetrics.heightPixels;
                // Any value other than "vertical" maps to orientation 2.
                String orientation = AcbConfig.optString(adRequest.getConfigMap(), "vertical", new String[]{"videoOrientation"});

                String videoType = AcbConfig.optString(adRequest.getConfigMap(), "interstitial", new String[]{"videoAdType"});
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // The start is reported only after every validation has passed.
                notifyLoadStarted();
                AdSlot adSlot = null;
                // Orientation values: 1 = vertical, 2 = horizontal
                if (videoType.equals("interstitial")) {
                    // Full-screen express size: for 1080x1920 px at density 3 the slot asks for
                    // 360x640 dp.
                    adSlot = new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(widthPx, heightPx)
                            .setExpressViewAcceptedSize(widthPx / displayMetrics.density, heightPx / displayMetrics.density)
                            .setOrientation(orientation.equals("vertical")?1:2)
                            .build();
                }else if(videoType.equals("")){
                    // Square slot: 20 dp narrower than the screen, so 360 dp becomes 340x340.
                    adSlot = new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(widthPx, heightPx)
                            .setExpressViewAcceptedSize(widthPx / displayMetrics.density - 20, widthPx / displayMetrics.density - 20)
                            .setOrientation(orientation.equals("vertical")?1:2)
                            .build();
                }else if(videoType.equals("")){
                    // Taller slot: width 340 dp gives a height of 340*3/2 = 510 dp.
                    adSlot = new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(widthPx, heightPx)
                            .setExpressViewAcceptedSize(widthPx / displayMetrics.density - 20, (widthPx / displayMetrics.density - 20)*3/2)
                            .setOrientation(orientation.equals("vertical")?1:2)
                            .build();
                }else if(videoType.equals("")){
                    // Wider slot: width 340 dp gives a height of 340*2/3, about 226.7 dp, in float
                    // arithmetic.
                    adSlot = new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(widthPx, heightPx)
                            .setExpressViewAcceptedSize(widthPx / displayMetrics.density - 20, (widthPx / displayMetrics.density - 20)*2/3)
                            .setOrientation(orientation.equals("vertical")?1:2)
                            .build();
                }else {
                    // Any other type loads a full-screen video; this value also sets a 1x1 express
                    // size, and every other value leaves the express size unset.
                    if(videoType.equals("fullscreenvideoInteration")) {
                        adSlot = new AdSlot.Builder()
                                .setCodeId(adRequest.getPlacementIds()[0])
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(widthPx, heightPx)
                                .setExpressViewAcceptedSize(1.0f, 1.0f)
                                .setOrientation(orientation.equals("vertical")?1:2)
                                .build();
                    }else {
                        adSlot = new AdSlot.Builder()
                                .setCodeId(adRequest.getPlacementIds()[0])
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(widthPx, heightPx)
                                .setOrientation(orientation.equals("vertical")?1:2)
                                .build();
                    }
                    // Video ads have no render step, so they go straight to the SDK's full-screen
                    // loader.
                    mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.debug("Toutiao Full Screen Video onError ====> errorCode = " + code
                                    + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoFullScreenVideo", code, message));
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
                            ToutiaoInterstitialAd currentAd = new ToutiaoInterstitialAd(adRequest, fullScreenVideoAd);
                            List<AcbInterstitialAd> ads = new ArrayList<>();
                            ads.add(currentAd);
                            // Success is reported as soon as the ad object arrives; it does not
                            // wait for onFullScreenVideoCached, which does nothing.
                            notifyLoadSucceeded(ads);
                        }

                        @Override
                        public void onFullScreenVideoCached() {

                        }
                    });
                    // The return keeps the video slot from also reaching loadExpressAd below.
                    return;
                }
                // Only the express-size branches above get here.
                loadExpressAd(mTTAdNative,adSlot);
            }
        });
    }

    /**
     * Requests an interaction express ad and reports it only after render(), so a request that
     * loads but fails to render still ends in a load failure.
     */
    private void loadExpressAd(TTAdNative mTTAdNative,AdSlot adSlot){
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AcbLog.debug("Toutiao Interstitial onError ====> errorCode = " + code + " errorMsg = " + message);
                notifyLoadFailed(AcbError.create("ToutiaoInterstitial", code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as no fill rather than an SDK error.
                if(ads==null||ads.size()==0){
                    notifyLoadFailed(AcbError.create("ToutiaoInterstitial", "No fill"));
                    return;
                }
                // Only the first ad in the list is wrapped; any others are ignored.
                final ToutiaoInterstitialAd toutiaoAd = new ToutiaoInterstitialAd(adRequest, ads.get(0));
                // Success is deferred to the render result; a render failure turns the load into a
                // failure with its own message.
                toutiaoAd.renderExpressAd(new Runnable() {
                    @Override
                    public void run() {
                        List<AcbInterstitialAd> ads = new ArrayList<>();
                        ads.add(toutiaoAd);
                        notifyLoadSucceeded(ads);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        notifyLoadFailed(AcbError.create("ToutiaoInterstitial", "load success but render fail"));
                    }
                });
            }
        });
    }
}
