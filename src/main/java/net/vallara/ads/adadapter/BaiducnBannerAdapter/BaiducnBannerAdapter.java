/*
 * Loads a Baidu ad for a banner slot on the main thread and hands the result to the framework as a
 * BaiducnBannerAd. onLoad checks the placement id, the request requirements and the current
 * activity. It then reads bannerType from the config map and either requests a native feed through
 * BaiduNativeManager or creates a classic AdView with a listener. The SDK callbacks on either path
 * report success or failure, and any exception thrown during setup becomes a load failure. The
 * bannerView field holds an AdView only while its load is pending, and release relies on that.
 */
package net.vallara.ads.adadapter.BaiducnBannerAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.baidu.mobads.sdk.api.AppActivity;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.BaiduSdkInitializer;

import org.json.JSONObject;

public class BaiducnBannerAdapter extends AcbExpressAdapter {
    private AdView bannerView;
    private RelativeLayout bannerContainer;

    public BaiducnBannerAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Static gate checked before use: it returns false, and logs an error, only on Android below
     * API 9 (Gingerbread).
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        }
        return true;
    }

    /**
     * Delegates to the shared BaiduSdkInitializer and passes it the main handler; isSdkInitialized
     * asks the same initializer.
     */
    public static void initializeSDK(Application application, Runnable runnable) {
        BaiduSdkInitializer.initialize(application, runnable, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    public void release() {
        // bannerView is only assigned on the banner path and is handed to the ad once ready, so
        // this only destroys an AdView whose load has not completed.
        super.release();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    protected boolean isSdkInitialized() {
        return BaiduSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // All checks and SDK calls run in this posted task. Failures found here are therefore
        // reported from the main thread, and the AdView and its container are created there.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final String placementId;
                // Only the first placement id is ever used; an empty array fails before any SDK
                // object exists.
                if (adRequest.getPlacementIds().length < 1) {
                    AcbLog.error("Baidu native Adapter onLoad() must have plamentId");
                    notifyLoadFailed(AcbError.create(15));
                    return;
                }

                if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
                    notifyLoadFailed(AcbError.create(14));
                    return;
                }

                try {
                    placementId = adRequest.getPlacementIds()[0];
                    // The foreground activity is captured once and reused for the AdView, the
                    // display metrics and every BaiducnBannerAd built from this load; if there is
                    // no activity, the load fails.
                    Activity activity = AppContextHolder.getInstance().getCurrentActivity();
                    if (activity == null) {
                        notifyLoadFailed(AcbError.create(23));
                        return;
                    }

                    // bannerType comes from the request's config map with youxuannative passed as
                    // the fallback, and the equals check below compares against that same literal.
                    String bannerType = AcbConfig.optString(adRequest.getConfigMap(), "youxuannative", "bannerType");
                    // Sets the SDK's static lock-screen landing-page flag from config, with false
                    // as the fallback, before either path starts a request.
                    AppActivity.canLpShowWhenLocked(AcbConfig.optBoolean(adRequest.getConfigMap(), false, "canLpShowWhenLocked"));

                    // "youxuannative" loads a native feed ad, anything else a classic banner AdView
                    if (bannerType.equals("youxuannative")) {
                        RequestParameters requestParameters = new RequestParameters.Builder()
                                .downloadAppConfirmPolicy(1)
                                .build();
                        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(context, placementId);
                        // notifyLoadStarted is called on each path only after every precondition has
                        // passed, so early failures are never counted as started loads.
                        notifyLoadStarted();
                        baiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
                            @Override
                            public void onNativeFail(int errorcode, String errormsg) {
                                AcbLog.debug("onNativeFail reason: errorcode : " + errorcode + ",errormsg" + errormsg);
                                notifyLoadFailed(AcbError.create("BaiducnNativeAdapter", errorcode, errormsg));
                            }

                            @Override
                            public void onNativeLoad(List<NativeResponse> ads) {
                                // A null or empty list is reported as a failure. Otherwise only
                                // the first response is wrapped, even if the SDK returned several.
                                if (ads == null || ads.isEmpty()) {
                                    AcbLog.debug("baidu ad is null or empty");
                                    notifyLoadFailed(AcbError.create(20));
                                    return;
                                }
                                List<AcbNativeAd> nativeAds = new ArrayList<>();
                                nativeAds.add(new BaiducnBannerAd(adRequest, ads.get(0), activity));
                                notifyLoadSucceeded(nativeAds);
                            }

                            @Override
                            public void onNoAd(int errorcode, String errormsg) {
                                AcbLog.debug("onNativeFail reason: errorcode : " + errorcode + ",errormsg" + errormsg);
                                notifyLoadFailed(AcbError.create("BaiducnNativeAdapter", errorcode, errormsg));
                            }

                            @Override
                            public void onVideoDownloadSuccess() {
                            }

                            @Override
                            public void onVideoDownloadFailed() {
                            }

                            @Override
                            public void onLpClosed() {

                            }
                        });
                    } else {
                        notifyLoadStarted();
                        bannerView = new AdView(activity, placementId);
                        bannerView.setListener(new AdViewListener() {
                            // Set in onAdReady and kept by this listener so that later show and
                            // click callbacks for the same AdView reach the ad; callbacks that
                            // arrive before it is ready are dropped by the null checks.
                            BaiducnBannerAd bannerAd;

                            @Override
                            public void onAdReady(AdView adView) {
                                AcbLog.debug("BaiducnBannerAdapter :onAdReady");
                                bannerAd = new BaiducnBannerAd(adRequest, adView, activity);
                                // Clearing the field hands the AdView to the ad, whose doRelease
                                // destroys it, so the adapter's release skips a view that the ad
                                // is showing.
                                bannerView = null;
                                List<AcbNativeAd> ads = new ArrayList<>();
                                ads.add(bannerAd);
                                notifyLoadSucceeded(ads);
                            }

                            @Override
                            public void onAdShow(JSONObject jsonObject) {
                                AcbLog.debug("BaiducnBannerAdapter :onAdShow");
                                if (bannerAd != null)
                                    bannerAd.onAdDisplayed();
                            }

                            @Override
                            public void onAdClick(JSONObject jsonObject) {
                                AcbLog.debug("BaiducnBannerAdapter :onAdClick");
                                if (bannerAd != null)
                                    bannerAd.onAdClick();
                            }

                            @Override
                            public void onAdFailed(String reason) {
                                AcbLog.debug("BaiducnBannerAdapter :onAdFailed");
                                // The SDK's reason text is not carried into the error; the failure
                                // has a fixed message.
                                notifyLoadFailed(AcbError.create("BaiducnBannerAdapter", "onAdFailed"));
                            }

                            @Override
                            public void onAdSwitch() {
                                AcbLog.debug("BaiducnBannerAdapter :onAdSwitch");
                            }

                            @Override
                            public void onAdClose(JSONObject jsonObject) {
                                AcbLog.debug("BaiducnBannerAdapter :onAdClose");
                            }
                        });
                        // The AdView is attached to a RelativeLayout that is not added to any
                        // window here. BaiducnBannerAd.createAdView later detaches the view from
                        // this parent before returning it.
                        bannerContainer = new RelativeLayout(activity);
                        DisplayMetrics dm = new DisplayMetrics();
                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(dm);
                        // The width is the shorter screen side whatever the orientation, and the
                        // height is two thirds of it using integer division. For example, a 1080
                        // by 2340 display gives width 1080 and height 2160 / 3 = 720.
                        int width = Math.min(dm.widthPixels, dm.heightPixels);
                        int height = width * 2 / 3;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        // The AdView sits at the bottom of its container.
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bannerContainer.addView(bannerView, params);
                    }
                } catch (Exception exception) {
                    // Any exception during setup, including one from an SDK constructor, becomes a
                    // load failure that carries the stack trace instead of escaping the
                    // main-thread task.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(exception)));
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        // Fixed default cache settings for this adapter, applied to the request.
        adRequest.setCacheConfig(3600, 20, 1);
    }
}
