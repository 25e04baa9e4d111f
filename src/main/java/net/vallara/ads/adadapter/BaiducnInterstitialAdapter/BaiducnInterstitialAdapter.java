/*
 * Requests a Baidu interstitial ad. onLoad checks the activity, the placement id and the
 * requirements on the calling thread, then posts an InterstitialLoader to the main handler to
 * create and load the SDK ad. The package-private interstitialAd field is shared with
 * InterstitialLoader, which assigns it, and with InterstitialLoadListener, which hands it to a
 * BaiducnInterstitialAd and clears it on success. release destroys whatever is still in the field,
 * which is an ad whose load has not finished.
 */
package net.vallara.ads.adadapter.BaiducnInterstitialAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baidu.mobads.sdk.api.InterstitialAd;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbExecutors;
import net.vallara.AppContextHolder;
import net.vallara.toutiao.BaiduSdkInitializer;
import net.vallara.etl.AcbLog;

public class BaiducnInterstitialAdapter extends AcbAdapter {
    InterstitialAd interstitialAd;

    public BaiducnInterstitialAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Static gate: it returns false, with a logged error, only below API 9 (Gingerbread).
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        BaiduSdkInitializer.initialize(application, runnable, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    public void release() {
        super.release();
        // The destroy is posted to the main thread, where the ad was created. The field is read
        // when the task runs, not when release is called.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
            }
        });
    }

    @Override
    protected boolean isSdkInitialized() {
        return BaiduSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // Each check returns before anything is posted, so a failed check never creates an SDK
        // object or marks the load as started.
        Activity activity = AppContextHolder.getInstance().getCurrentActivity();
        if (activity == null) {
            AcbLog.debug("Baidu Intersitial must have activity");
            notifyLoadFailed(AcbError.create(23));
            return;
        }

        if (adRequest.getPlacementIds().length < 1) {
            AcbLog.error("Baidu native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }
        // Only the current activity is passed on; the loader reads the placement id from the
        // adapter's request itself.
        AcbExecutors.getInstance().getMainHandler().post(new InterstitialLoader(this, activity));
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 20, 1);
    }
}
