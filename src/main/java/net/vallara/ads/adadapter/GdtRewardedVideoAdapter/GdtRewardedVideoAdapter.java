/*
 * Adapter the framework creates per request for GDT rewarded video. It reports SDK readiness
 * through GdtAdCommon, fails the load when no placement id exists, and otherwise hands loading to
 * GdtRewardManager under the first id, which reports back through this adapter. createAd wraps the
 * request in a GdtRewardedVideoAd. The static initSDK and initializeSDK methods check the platform
 * level and start the shared SDK setup.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.common.sdk.GdtAdCommon;

public class GdtRewardedVideoAdapter extends AcbAdapter implements AcbRewardedAdManager.RewardedAdapter {

    public static final String TAG = "GdtRewardedVideoAdapter";

    public GdtRewardedVideoAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    @Override
    protected boolean isSdkInitialized() {
        return GdtAdCommon.isAlreadyInit();
    }

    @Override
    public void applyDefaultConfig() {
        // Same default cache settings as GdtSplashAdapter.
        adRequest.setCacheConfig(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        // Without a placement id the manager has no key to store the ad under, so the load fails
        // here before reaching it.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.info("Gdt reward Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        GdtRewardManager.getInstance().loadAd(adRequest.getPlacementIds()[0], this);
    }

    @Override
    public AcbRewardedAdManager.RewardedAd createAd(AcbAdRequest adRequest) {
        return new GdtRewardedVideoAd(adRequest);
    }


    @Override
    public void release() {
        super.release();
        // With no placement id nothing was registered with the manager.
        if (adRequest.getPlacementIds().length > 0) {
            GdtRewardManager.getInstance().releaseAdapter(adRequest.getPlacementIds()[0], this);
        }
    }

    public static boolean initSDK(Context context) {
        // Returns false on platform levels below GINGERBREAD and true otherwise; it does no SDK
        // setup itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AcbLog.info("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        }

        return true;
    }

    public static void initializeSDK(Application application, Runnable completeHandler) {
        // Starts the shared GDT setup with the framework's main handler, the same call
        // GdtRewardManager.initSdk makes with a handler passed in.
        GdtAdCommon.initialize(application, completeHandler, AcbExecutors.getInstance().getMainHandler());
    }

}
