/*
 * Loads one Toutiao ad for an AcbAdRequest and hands it to the base adapter wrapped in a
 * ToutiaoNativeAd. onLoad first checks the app settings, that a placement id exists and that the
 * request's requirements are met, and it reports a load failure and stops at the first check that
 * fails. It then posts the SDK work to the shared executor handler. There, the primaryImageSize
 * config value picks both the accepted image size and which loader runs: native interstitial, draw
 * video or plain feed. Each loader asks for one ad and reports either success with a one-element
 * list or a failure.
 */
package net.vallara.ads.adadapter.ToutiaoNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.ToutiaoSdkInitializer;

public class ToutiaoNativeAdapter extends AcbAdapter {
    private static final String TAG = "ToutiaoNativeAdapter";

    /**
     * Holds the most recently wrapped ad; each successful load overwrites it.
     */
    private ToutiaoNativeAd nativeAd;


    public ToutiaoNativeAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    @Override
    protected boolean isSdkInitialized() {
        // Reports the shared initializer's state, not anything held by this adapter.
        return ToutiaoSdkInitializer.isInitialized();
    }

    public static boolean initSDK(Context context) {

        // Does nothing with the context and always returns true; start-up is done through
        // initializeSDK.
        return true;
    }

    @Override
    public void onLoad() {
        String appId = RemoteConfigManager.getStringOr("", new String[]{});
        final String appName = RemoteConfigManager.getStringOr("", new String[]{});
        // Read from the request's own config map under primaryImageSize, and declared final so the
        // Runnable below can capture it.
        final String primaryImageSize = AcbConfig.optString(adRequest.getConfigMap(), "", new String[]{"primaryImageSize"});
        //检查参数
        if (TextUtils.isEmpty(appId)) {
            AcbLog.error("Toutiao Native Adapter onLoad() must have appId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            AcbLog.error("Toutiao Native Adapter onLoad() must have appName");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // Later code uses only placement id 0, so this check guards that index.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Toutiao Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // The SDK request runs on the shared executor handler, so onLoad returns before any load
        // result arrives.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Worked sizes: drawVideo gives 1080x1920, an empty value gives 690x388,
                // interstitial keeps the default height and gives 1080x1920, and any other value
                // keeps the default width and gives 388x690.
                boolean isDrawVideo = primaryImageSize.equals("drawVideo");
                int imgHeight = 1920;
                int imgWidth = 388;
                if (isDrawVideo) {//竖版视频广告的宽高设置
                    imgWidth = 1080;
                    imgHeight = 1920;
                } else {
                    if (primaryImageSize.equals("")) {
                        imgWidth = 690;
                        imgHeight = 388;
                    } else if (primaryImageSize.equals("interstitial")) {//插屏广告比例
                        imgWidth = 1080;
                    } else {
                        imgHeight = 690;
                    }
                }

                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

                // Load start is reported on the handler thread, only after every check has passed
                // and the SDK loader exists.
                notifyLoadStarted();

                // This test must come before the width test, because interstitial also sets the
                // width to 1080 and would otherwise go to the draw loader.
                if (primaryImageSize.equals("interstitial")) {//插屏广告

                    // Asks for a single ad at the chosen size with deep links allowed; only the
                    // first result is used.
                    mTTAdNative.loadNativeAd(new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(imgWidth, imgHeight)
                            .setNativeAdType(2)
                            .build(), new TTAdNative.NativeAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.debug("Toutiao native interstitial onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoNative", code, message));
                        }

                        @Override
                        public void onNativeAdLoad(List<TTNativeAd> ads) {
                            // A null or empty list is reported as a failure with an empty message,
                            // and so is a null first element.
                            if (null == ads || ads.isEmpty()) {
                                notifyLoadFailed(AcbError.create("ToutiaoNative", ""));
                                return;
                            }
                            TTNativeAd ad = ads.get(0);

                            if (ad != null) {
                                nativeAd = new ToutiaoNativeAd(adRequest, ad);
                                List ls = new ArrayList<>();
                                ls.add(nativeAd);
                                notifyLoadSucceeded(ls);
                            } else {
                                notifyLoadFailed(AcbError.create("ToutiaoNative", ""));
                            }
                        }
                    });
                } else if (imgWidth == 1080) {//竖版视频

                    mTTAdNative.loadDrawFeedAd(new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(imgWidth, imgHeight)
                            .build(), new TTAdNative.DrawFeedAdListener() {
                        @Override
                        public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                            if (null == ads || ads.isEmpty()) {
                                notifyLoadFailed(AcbError.create("ToutiaoNative", ""));
                                return;
                            }
                            TTDrawFeedAd ad = ads.get(0);
                            if (ad != null) {
                                // Draw ads are marked as allowing their video playback to be
                                // interrupted before they are wrapped.
                                ad.setCanInterruptVideoPlay(true);
                                nativeAd = new ToutiaoNativeAd(adRequest, ad);
                                List ls = new ArrayList<>();
                                ls.add(nativeAd);
                                notifyLoadSucceeded(ls);
                            } else {
                                notifyLoadFailed(AcbError.create("ToutiaoNative", ""));
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            AcbLog.debug("Toutiao native draw onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoNative", code, message));
                        }
                    });
                } else {//parimary和feed广告

                    // Handles the empty value and every other value not matched above; these cases
                    // differ only in the accepted image size.
                    mTTAdNative.loadFeedAd(new AdSlot.Builder()
                            .setCodeId(adRequest.getPlacementIds()[0])
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setImageAcceptedSize(imgWidth, imgHeight)
                            .build(), new TTAdNative.FeedAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.debug("Toutiao native onError ====> errorCode = " + code + " errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("ToutiaoNative", code, message));
                        }

                        @Override
                        public void onFeedAdLoad(List<TTFeedAd> ads) {
                            if (null == ads || ads.isEmpty()) {
                                notifyLoadFailed(AcbError.create("ToutiaoNative", ""));
                                return;
                            }
                            TTFeedAd ad = ads.get(0);

                            if (ad != null) {
                                nativeAd = new ToutiaoNativeAd(adRequest, ad);
                                List ls = new ArrayList<>();
                                ls.add(nativeAd);
                                notifyLoadSucceeded(ls);
                            } else {
                                notifyLoadFailed(AcbError.create("ToutiaoNative", ""));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);
    }

    public static void initializeSDK(Application application, final Runnable runnable) {
        // Initialization goes through ToutiaoSdkInitializer with the shared executor handler, the
        // same handler that onLoad posts to, and the given runnable is passed along with it.
        ToutiaoSdkInitializer.initialize(application, runnable, AcbExecutors.getInstance().getHandler());
    }
}
