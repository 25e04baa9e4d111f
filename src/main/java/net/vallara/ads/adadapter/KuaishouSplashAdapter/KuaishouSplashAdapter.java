/*
 * Loads one Kuaishou splash ad per request. onLoad checks configuration and the placement id list
 * on the calling thread. It then posts to the shared executor handler, which checks the context
 * and SDK initialization, turns the first placement id into a numeric position id and asks the SDK
 * load manager for a splash ad. Outcomes are reported through notifyLoadFailed, notifyLoadStarted
 * and notifyLoadSucceeded, and a usable ad is wrapped in AcbKuaishouSplashAd for display.
 * initializeSDK starts the SDK through KuaishouSdkManager on the same handler, and
 * isSdkInitialized reads that manager's state.
 */
package net.vallara.ads.adadapter.KuaishouSplashAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.KuaishouSdkManager;

public class KuaishouSplashAdapter extends AcbAdapter {

    private static final String TAG = "KuaishouSplashAdapter";

    public KuaishouSplashAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    /**
     * Does no work and always returns true; SDK start-up happens in initializeSDK.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable onComplete) {
        KuaishouSdkManager.initialize(application, onComplete, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return KuaishouSdkManager.isInitialized();
    }

    @Override
    public void onLoad() {
        if (TextUtils.isEmpty(RemoteConfigManager.getStringOr("", new String[]{}))) {
            AcbLog.error("Kuaishou Splash Adapter onLoad() must have appId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // With no placement ids there is no position id to parse, so the load fails before any
        // work is posted.
        if (getAdRequest().getPlacementIds().length <= 0) {
            AcbLog.error("Kuaishou Splash Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                Context context = getContext();
                if (context == null) {
                    notifyLoadFailed(AcbError.create(23));
                    return;
                }

                AcbLog.info("KuaishouAdCommon.isAlreadyInit()   " + KuaishouSdkManager.isInitialized());

                // Loading is refused rather than delayed when the SDK has not finished
                // initializing, and the error code for this case comes from the request.
                if (!KuaishouSdkManager.isInitialized()) {
                    notifyLoadFailed(AcbError.create(getAdRequest().getNotInitErrorCode()));
                    return;
                }

                long posId;
                // Only the first placement id is used. For example, "123456" becomes 123456L,
                // while a non-numeric id such as "abc" throws and fails the load.
                try {
                    posId = Long.parseLong(getAdRequest().getPlacementIds()[0]);
                } catch (Throwable e) {
                    notifyLoadFailed(AcbError.create("KuaishouSplash", "Long.parseLong Throwable"));
                    return;
                }

                AcbLog.info("KuaishouSplashAdapterposId : " + posId);
                KsScene scene = new KsScene.Builder(posId).build();
                KsLoadManager loadManager = KsAdSDK.getLoadManager();
                if (loadManager != null) {
                    // Load start is reported only once a load manager exists, just before the
                    // request goes out.
                    notifyLoadStarted();
                    loadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            AcbLog.info("Kuaishou Splash onError ====> errorCode = " + code + " , errorMsg = " + message);
                            notifyLoadFailed(AcbError.create("KuaishouSplash", code, message));
                        }

                        // The reported ad count is not used; success or failure is decided in
                        // onSplashScreenAdLoad.
                        @Override
                        public void onRequestResult(int adNumber) {

                        }

                        @Override
                        public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                            List<AcbAd> ads = new ArrayList<>();
                            // A null or not-enabled ad fails the load; otherwise a one-element
                            // list holds the wrapped ad.
                            if (ksSplashScreenAd != null && ksSplashScreenAd.isAdEnable()) {
                                AcbKuaishouSplashAd kuaishouSplashAd = new AcbKuaishouSplashAd(getAdRequest(), ksSplashScreenAd);
                                ads.add(kuaishouSplashAd);
                                notifyLoadSucceeded(ads);
                            } else {
                                AcbLog.info("Kuaishou Splash onError ====> 快手的广告不可用");
                                notifyLoadFailed(AcbError.create("KuaishouSplash", "Kuaishou Splash onError ====> 快手的广告不可用"));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void applyDefaultConfig() {
        // Uses the same fixed cache values as the Toutiao banner adapter.
        adRequest.setCacheConfig(3600, 100, 5);
    }

}
