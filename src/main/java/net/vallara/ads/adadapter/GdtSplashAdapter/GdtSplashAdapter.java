/*
 * Loads one GDT splash ad per request. onLoad fails at once with the request's not-initialized
 * code if SDK setup has not finished, or with code 15 when there is no usable placement id.
 * Otherwise it reports the load start, builds an AcbGdtSplashAd and a SplashAD that uses it as
 * listener, and fetches without showing. The load listener then reports either a one-item list
 * holding the splash ad or a failure built from the SDK error, and showing happens later through
 * AcbGdtSplashAd.onShow.
 */
package net.vallara.ads.adadapter.GdtSplashAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbSplashAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.common.sdk.GdtAdCommon;

public class GdtSplashAdapter extends AcbSplashAdapter {
    public static final String TAG = "GdtSplashAdapter";


    public GdtSplashAdapter(Context context, AcbAdRequest acbAdRequest) {
        super(context, acbAdRequest);
    }

    /**
     * Always reports the SDK as usable, with no platform-level check.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable completeHandler) {
        GdtAdCommon.initialize(application, completeHandler, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return GdtAdCommon.isAlreadyInit();
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);
    }

    @Override
    public void onLoad() {
        // 如果没有初始化，返回特殊的错误码
        AcbLog.info(TAG, "GdtAdCommon.isAlreadyInit :" + GdtAdCommon.isAlreadyInit());
        if(!GdtAdCommon.isAlreadyInit()){
            notifyLoadFailed(AcbError.create(adRequest.getNotInitErrorCode()));
            return;
        }

        // Only the first placement id is used; a missing, empty or null one fails the load.
        final String placementId = getAdRequest().getPlacementIds().length > 0
                ? getAdRequest().getPlacementIds()[0] : null;
        if (TextUtils.isEmpty(placementId)) {
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        notifyLoadStarted();
        final AcbGdtSplashAd splashAd = new AcbGdtSplashAd(adRequest);
        // The wrapper is the SDK's listener and gets the SDK ad set back on it, so the two
        // reference each other until release.
        SplashAD gdtSplashAd = new SplashAD(context, placementId, splashAd, 5000);
        splashAd.setSplashAD(gdtSplashAd);
        splashAd.setGdtLoadListener(new AcbGdtSplashAd.SplashLoadListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                AcbLog.debug(TAG, "onADLoaded()");
                ArrayList ads = new ArrayList<>();
                ads.add(splashAd);
                notifyLoadSucceeded(ads);
            }

            @Override
            public void onNoAD(AdError adError) {
                AcbLog.debug(TAG, "onNoAD()");
                if (adError == null) {
                    notifyLoadFailed(AcbError.create("GdtSplash", "Gdt Error null"));
                    return;
                }
                notifyLoadFailed(AcbError.create("GdtSplash", adError.getErrorCode(), adError.getErrorMsg()));
            }
        });

        // Fetches without showing; the load listener is set before this call so that
        // AcbGdtSplashAd's null check does not drop the result.
        gdtSplashAd.fetchAdOnly();
    }
}
