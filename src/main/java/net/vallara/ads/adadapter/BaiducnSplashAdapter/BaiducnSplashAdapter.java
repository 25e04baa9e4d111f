/*
 * Loads one Baidu splash ad per request. onLoad posts its work to the shared executor handler. It
 * checks for a current activity, a placement id and the request's requirements, then builds
 * request extras and creates both the wrapper ad and the SDK SplashAd, with the wrapper as its
 * interaction listener. It installs a load listener, reports the load as started and starts the
 * SDK load. The SDK's result comes back through the wrapper's listener and ends in
 * notifyLoadSucceeded with a one-item list or in notifyLoadFailed.
 */
package net.vallara.ads.adadapter.BaiducnSplashAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;

import java.util.ArrayList;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.toutiao.BaiduSdkInitializer;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class BaiducnSplashAdapter extends AcbAdapter {

    public BaiducnSplashAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Refuses creation below Gingerbread and logs an error; on any newer version it succeeds with
     * no further work.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        }
        return true;
    }

    /**
     * Hands the application, the caller's runner and the shared executor handler to
     * BaiduSdkInitializer; isSdkInitialized reads the result back from the same class.
     */
    public static void initializeSDK(Application app, Runnable runner) {
        BaiduSdkInitializer.initialize(app, runner, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return BaiduSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The SDK's SplashAd is built from the activity in the foreground, so without one
                // the load fails at once.
                Activity activity = AppContextHolder.getInstance().getCurrentActivity();
                if (activity == null) {
                    AcbLog.error("Baidu splash onLoad() must have activity");
                    notifyLoadFailed(AcbError.create(23));
                    return;
                }

                if (getAdRequest().getPlacementIds().length < 1) {
                    AcbLog.error("Baidu splash onLoad() must have plamentId");
                    notifyLoadFailed(AcbError.create(15));
                    return;
                }

                if (!AdUtils.meetsRequirements(getContext(), getAdRequest().getRequirements())) {
                    notifyLoadFailed(AcbError.create(14));
                    return;
                }

                // Only the first placement id is used; the length check above makes this index
                // valid.
                String adPlacementId = getAdRequest().getPlacementIds()[0];
                boolean isSplashClickable = RemoteConfigManager.getBooleanOr(false, new String[]{});

                RequestParameters.Builder extrasBuilder;
                // Both branches turn fetchAd off; the remote flag only decides whether
                // region_click is true or false.
                if (isSplashClickable) {
                    extrasBuilder = new RequestParameters.Builder()
                            .addExtra("fetchAd", "false")
                            .addExtra("region_click", "true");
                } else {
                    extrasBuilder = new RequestParameters.Builder()
                            .addExtra("region_click", "false")
                            .addExtra("fetchAd", "false");
                }
                RequestParameters requestParameters = extrasBuilder.build();

                // The wrapper must exist before the SplashAd so it can be passed in as the SDK's
                // interaction listener.
                final AcbBaiducnSplashAd splashAd = new AcbBaiducnSplashAd(adRequest);

                SplashAd baiduSplashAd = new SplashAd(activity, adPlacementId, requestParameters, splashAd);
                splashAd.setAd(baiduSplashAd);
                splashAd.setListener(new AcbBaiducnSplashAd.AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.i("BaiducnSplashAd", "onAdLoaded");
                        ArrayList ads = new ArrayList<>();
                        ads.add(splashAd);
                        notifyLoadSucceeded(ads);
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        Log.i("BaiducnSplashAd", "onAdFailed");
                        notifyLoadFailed(AcbError.create("BaiducnSplashAd", 1, reason));
                    }
                });
                // The listener is installed and the start reported before load(), so an early SDK
                // callback finds both in place.
                notifyLoadStarted();
                baiduSplashAd.load();

            }
        });

    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(1 * 60 * 60, 100, 5);
    }
}
