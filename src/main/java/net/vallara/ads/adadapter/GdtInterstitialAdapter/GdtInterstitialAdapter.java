/*
 * Loads one unified interstitial ad from the SDK for an ad request and hands it to the base
 * adapter as a GdtInterstitialAd. onLoad first checks the remote app ID, the placement IDs and the
 * request requirements, then picks an activity from the videoAdType config. It posts the SDK setup
 * to the main handler, where only the "2_0" interstitialApi value creates the SDK object. Its
 * listener reports success on receive for "image" ads and on video cache for "fullscreenvideo"
 * ads, and routes later exposure, click and close events to the wrapper kept in currentAd.
 */
package net.vallara.ads.adadapter.GdtInterstitialAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.common.sdk.GdtAdCommon;

public class GdtInterstitialAdapter extends AcbAdapter {

    public static final String TAG = "GdtInterstitialAdapter";
    
    /**
     * Set by the listener when a load succeeds; the exposure, click and close callbacks
     * dereference it, so they rely on a success callback having run first.
     */
    private GdtInterstitialAd currentAd;
    private UnifiedInterstitialAD gdtInterstitialAD;
    /**
     * Default for the interstitialApi config key; onLoad creates an SDK object only when the
     * configured value equals "2_0".
     */
    private String interstitialApiVersion = "2_0";

    public GdtInterstitialAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Only rejects devices below API level 9 (Gingerbread), logging an error; on every newer
     * device it returns true without touching the SDK.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delegates to the shared SDK initializer, passing the executor's main handler along with the
     * completion callback.
     */
    public static void initializeSDK(Application application, Runnable callback) {
        GdtAdCommon.initialize(application, callback, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return GdtAdCommon.isAlreadyInit();
    }

    /**
     * Reads videoStartMuted from the request config, default true, and applies it with an
     * auto-play policy to the SDK object; it must run after gdtInterstitialAD is assigned, as
     * onLoad does right before loadFullScreenAD.
     */
    private void configureVideoOption() {
        boolean videoStartMuted = AcbConfig.optBoolean(adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(videoStartMuted)
                .setAutoPlayPolicy(1)
                .build();

        gdtInterstitialAD.setVideoOption(videoOption);
        gdtInterstitialAD.setVideoPlayPolicy(1);
    }

    @Override
    public void onLoad() {
        // An app ID that TextUtils.isEmpty rejects, null or empty, ends the load with error 15
        // before anything is posted.
        String appID = RemoteConfigManager.getStringOr("", new String[]{});

        if (TextUtils.isEmpty(appID)) {
            AcbLog.error("Gdt Interstitial Adapter onLoad() must have appId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // Only the first placement ID is used later; an empty array fails here so the later index
        // 0 cannot throw.
        String[] plamentIDs = adRequest.getPlacementIds();
        if (plamentIDs.length <= 0) {
            AcbLog.error("Gdt Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // Defaults to "image". Image ads load against the current activity and any other value
        // against the top activity; a null activity fails with error 23.
        final String videoAdType = AcbConfig.optString(adRequest.getConfigMap(), "image", new String[]{"videoAdType"});
        final Activity loadActivity;
        if (videoAdType.equals("image")) {
            loadActivity = AppContextHolder.getInstance().getCurrentActivity();
            if (loadActivity == null) {
                AcbLog.debug("Gdt Interstitial Adapter onLoad() must have activity");
                notifyLoadFailed(AcbError.create(23));
                return;
            }
        } else {
            loadActivity = AppContextHolder.getInstance().getTopActivity();
            if (loadActivity == null) {
                AcbLog.debug("Gdt Interstitial Adapter onLoad() must have activity");
                notifyLoadFailed(AcbError.create(23));
                return;
            }
        }

        // Validation and config reads above run on the calling thread, while the SDK object is
        // built and loaded inside this runnable posted to the main handler.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String interstitialApi = AcbConfig.optString(adRequest.getConfigMap(), interstitialApiVersion, new String[]{"interstitialApi"});
                AcbLog.debug("Gdt Interstitial Adapter:" + interstitialApi
                        + ", videoAdType:" + videoAdType);

                // 仅2_0版本的接口会加载广告
                if (interstitialApi.equals("2_0")) {
                    gdtInterstitialAD = new UnifiedInterstitialAD(loadActivity, adRequest.getPlacementIds()[0], new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd onADReceive，是图文吗？答：" + videoAdType.equals("image"));
                            // For image ads, receipt alone completes the load; the wrapper is
                            // built with isFullScreen false, so showAd calls show().
                            if (videoAdType.equals("image")) {
                                GdtInterstitialAd ad = new GdtInterstitialAd(adRequest, gdtInterstitialAD, loadActivity, false);
                                currentAd = ad;
                                ArrayList<AcbAd> interstitialAdArrayList = new ArrayList<>();
                                interstitialAdArrayList.add(ad);
                                notifyLoadSucceeded(interstitialAdArrayList);
                            }
                        }

                        @Override
                        public void onVideoCached() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd onVideoCached，是视频吗？答：" + videoAdType.equals("fullscreenvideo"));
                            // For "fullscreenvideo", success waits for the video cache and the
                            // wrapper uses showFullScreenAD; a videoAdType that is neither value
                            // gets no success report from either callback.
                            if (videoAdType.equals("fullscreenvideo")) {
                                currentAd = new GdtInterstitialAd(adRequest, gdtInterstitialAD, loadActivity, true);
                                ArrayList<AcbAd> interstitialAdArrayList = new ArrayList<>();
                                interstitialAdArrayList.add(currentAd);
                                notifyLoadSucceeded(interstitialAdArrayList);
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // A null SDK error still reports failure, with a fixed message instead
                            // of a code.
                            if (adError == null) {
                                notifyLoadFailed(AcbError.create("GdtInterstitial", "Gdt Error null"));
                            } else {
                                notifyLoadFailed(AcbError.create("GdtInterstitial",
                                        adError.getErrorCode(),
                                        adError.getErrorMsg()));
                            }
                        }

                        @Override
                        public void onADExposure() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd adImpression");
                            currentAd.onAdDisplayed();
                        }

                        @Override
                        public void onADClicked() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd adClicked");
                            currentAd.notifyClicked();
                        }

                        @Override
                        public void onADClosed() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd adClosed");
                            currentAd.notifyClosed();
                        }

                        @Override
                        public void onADLeftApplication() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd onADLeftApplication");

                        }

                        @Override
                        public void onADOpened() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd adDisplayed");
                        }

                        @Override
                        public void onRenderSuccess() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd onRenderSuccess");
                        }

                        @Override
                        public void onRenderFail() {
                            AcbLog.debug(TAG, "AcbGdtInterstitialAd onRenderFail");

                        }
                    });

                    // Load start is reported before loadAD or loadFullScreenAD is called, so it
                    // comes ahead of any result callback.
                    notifyLoadStarted();

                    if (videoAdType.equals("image")) {
                        gdtInterstitialAD.loadAD();
                    } else {
                        // Video options are applied only on the full-screen path, right before its
                        // load call.
                        configureVideoOption();
                        gdtInterstitialAD.loadFullScreenAD();
                    }

                } else {
                    // Any other interstitialApi value fails with code 1 and a message naming the
                    // value.
                    notifyLoadFailed(AcbError.create(1, "Unsupported interstitialApi " + interstitialApi));
                }

            }
        });

    }

    @Override
    public void applyDefaultConfig() {
        // Passes fixed cache settings (3600, 100, 5) to the request as this adapter's defaults.
        adRequest.setCacheConfig(3600, 100, 5);
    }
}
