/*
 * Loads Toutiao express ads for banner requests. onLoad validates configuration, placement ids and
 * request requirements on the calling thread. It then posts to the executor handler, which reads
 * the banner materialType from the request config and picks one of three SDK loads. "native" loads
 * a native express ad and reports success only after it renders, "interstitial" loads an
 * interaction express ad sized from the screen, and any other value loads a banner express ad.
 * Each loaded ad is wrapped in ToutiaoBannerAd, with the rendered view on the native path and
 * without it otherwise.
 */
package net.vallara.ads.adadapter.ToutiaoBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.ToutiaoSdkInitializer;

public class ToutiaoBannerAdapter extends AcbAdapter {
    private static final String TAG = "ToutiaoBannerAdapter";
    private ToutiaoBannerAd cachedAd;
    public ToutiaoBannerAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    /**
     * Does no work and always returns true; SDK start-up happens in initializeSDK.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable onComplete) {
        ToutiaoSdkInitializer.initialize(application, onComplete, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return ToutiaoSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        String appName = RemoteConfigManager.getStringOr("", new String[]{});
        if (TextUtils.isEmpty(RemoteConfigManager.getStringOr("", new String[]{}))) {
            AcbLog.error("Toutiao Banner Adapter onLoad() must have appId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            AcbLog.error("Toutiao Banner Adapter onLoad() must have appName");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // At least one placement id is needed because the slot's code id is taken from index 0.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Toutiao Banner Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // Requests whose requirements the device does not meet fail with error 14 before any SDK
        // call.
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String materialType = AcbConfig.optString(adRequest.getConfigMap(), "banner", "materialType");
                // Only the exact value "native" selects the native path. "interstitial" is tested
                // further down, and any other value takes the banner path.
                boolean isNativeBanner =  materialType.equals("native");

                int expectWidth  = adRequest.getAdSize().getWidth();
                int expectHeight = adRequest.getAdSize().getHeight();
                int imageWidth;
                int imageHeight;
                // These dp defaults are kept only by branches that do not override them: width 300
                // survives for native and 16:9, and height 50 survives only in the fallback
                // branch.
                float expressAdViewWidth = 300;
                float expressAdViewHeight = 50;
                final TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

                // Image size and express view size (dp) follow the requested aspect ratio
                if (isNativeBanner) {
                    // Native banners pass a height of 0 and take the image size straight from the
                    // requested ad size; for example, a 600 by 300 request asks for a 600x300
                    // image.
                    expressAdViewHeight = 0;
                    imageWidth = expectWidth;
                    imageHeight = expectHeight;
                }
                else if (expectWidth == 16 && expectHeight == 9) {
                    // A 16:9 request asks for a 690x388 image and a 300 by 169 dp view, close to
                    // 16:9 since 300 * 9/16 = 168.75.
                    imageWidth = 690;
                    imageHeight = 388;
                    expressAdViewHeight = 169;
                } else if (expectWidth == 6 && expectHeight == 5) {
                    imageWidth = 600;
                    imageHeight = 500;
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // The view width is the screen width in dp less 50; for 1080 px at density 3
                    // that is 360 - 50 = 310 dp, and the float height 310 * 5/6 is about 258.3 dp.
                    expressAdViewWidth = dm.widthPixels / dm.density - 50;
                    expressAdViewHeight = expressAdViewWidth * 5/6;
                } else if (expectWidth == 6 && expectHeight == 4) {
                    imageWidth = 600;
                    imageHeight = 400;
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    expressAdViewWidth = dm.widthPixels / dm.density - 50;
                    // Uses the same width rule as 6:5; a width of 310 dp gives a height of 310 *
                    // 4/6, about 206.7 dp.
                    expressAdViewHeight = expressAdViewWidth * 4/6;
                } else {
                    // Any other size, including 0 by 0, falls back to a 640x100 image in a 320 by
                    // 50 dp view.
                    imageWidth = 640;
                    imageHeight = 100;
                    expressAdViewWidth = 320;
                }

                // The slot asks for a single ad with deep links allowed; the interstitial branch
                // replaces it with its own slot.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adRequest.getPlacementIds()[0])
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(imageWidth, imageHeight)
                        .setExpressViewAcceptedSize(expressAdViewWidth, expressAdViewHeight)
                        .build();

                // Load start is reported once for all three paths, before the SDK request.
                notifyLoadStarted();
                if (isNativeBanner) {
                    mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.info("Toutiao Banner onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoBanner", code, message));
                        }
                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (ads == null || ads.isEmpty()) {
                                notifyLoadFailed(AcbError.create("ToutiaoBanner", "No fill"));
                                return;
                            }
                            // Only the first ad is used, matching the ad count of 1 in the slot.
                            final TTNativeExpressAd expressAd = ads.get(0);
                            // The native path reports its result from the render callbacks below
                            // rather than from this load callback, so a render failure also fails
                            // the load.
                            expressAd.render();
                            expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                }
                                @Override
                                public void onAdDismiss() {
                                }
                                @Override
                                public void onAdShow(View view, int type) {
                                }
                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    AcbLog.info("Toutiao Banner onError ====> errorCode = " + code + " errorMsg = " + msg);
                                    notifyLoadFailed(AcbError.create("ToutiaoBanner", code, msg));
                                }
                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    if (view == null) {
                                        return;
                                    }
                                    List<AcbAd> ads = new ArrayList<>();
                                    // The rendered view is kept so that createAdView can return it
                                    // without rendering again.
                                    ToutiaoBannerAd ttBannerAd =  new ToutiaoBannerAd(adRequest, view, expressAd);
                                    ads.add(ttBannerAd);
                                    notifyLoadSucceeded(ads);
                                }
                            });
                        }
                    });
                }
                else if (materialType.equals("interstitial")) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // The interstitial size is the full screen width in dp with a height 1.5 times
                    // that width; for 1080 px at density 3 this gives 360 by 540 dp, with a
                    // 640x320 image.
                    float expressWidth = (dm.widthPixels);
                    adSlot = new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(640, 320)
                            .setExpressViewAcceptedSize(expressWidth / dm.density , expressWidth / dm.density / 2 * 3)
                            .build();
                    mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.info("Toutiao Banner onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoBanner", code, message));
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (ads != null && !ads.isEmpty()) {
                                List<AcbAd> list = new ArrayList<>();
                                // These ads are not rendered here; ToutiaoBannerAd renders them
                                // when createAdView is called.
                                ToutiaoBannerAd ttBannerAd =  new ToutiaoBannerAd(adRequest, ads.get(0));
                                list.add(ttBannerAd);
                                notifyLoadSucceeded(list);
                            } else {
                                notifyLoadFailed(AcbError.create("ToutiaoBanner", "No fill"));
                            }
                        }
                    });
                }
                else {
                    mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.info("Toutiao Banner onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoBanner", code, message));
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            // A null or empty list counts as no fill.
                            if (ads != null && !ads.isEmpty()) {
                                List<AcbAd> list = new ArrayList<>();
                                ToutiaoBannerAd ttBannerAd =  new ToutiaoBannerAd(adRequest, ads.get(0));
                                list.add(ttBannerAd);
                                notifyLoadSucceeded(list);
                            } else {
                                notifyLoadFailed(AcbError.create("ToutiaoBanner", "No fill"));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        // Uses the same fixed cache values as the Kuaishou splash adapter.
        adRequest.setCacheConfig(3600, 100, 5);
    }
}
