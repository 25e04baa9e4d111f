/*
 * Loads an interstitial from the Ks SDK in one of three forms, chosen by the request's
 * materialType setting. onLoad checks the request on the caller's thread, then posts to the shared
 * executor handler. There it builds a KsScene from the first placement id, reports load start and
 * calls the matching SDK load method. Each of the three listener fields answers one load method:
 * it either wraps the first returned ad in a KuaishouInterstitialAd, using the constructor for
 * that ad kind, and reports success, or it reports a failure.
 */
package net.vallara.ads.adadapter.KuaishouInterstitialAdapter;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AcbConfig;
import net.vallara.toutiao.KuaishouSdkManager;

public class KuaishouInterstitialAdapter extends AcbAdapter {
    private static final String TAG = "KuaishouInterstitialAdapter";

    public KuaishouInterstitialAdapter(Context context, AcbAdRequest acbAdRequest) {
        super(context, acbAdRequest);
    }

    /**
     * Returns true without doing any work; SDK startup happens in initializeSDK.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable completeHandler) {
        // Goes through KuaishouSdkManager with the executor handler, just as the banner adapter's
        // initializeSDK does.
        KuaishouSdkManager.initialize(application, completeHandler, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return KuaishouSdkManager.isInitialized();
    }

    @Override
    public void onLoad() {
        // Only the first placement id is used, so an empty array fails at once with error 15,
        // before any SDK work.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Kuaishou Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // A failed requirements check is reported with error 14, also without posting anything.
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // Scene building and the SDK load run on the executor handler's thread, not on the
        // caller's.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                //创建loadManager
                KsLoadManager loadManager = KsAdSDK.getLoadManager();
                //创建KsScene，并传入长整型的广告位id
                KsScene scene = null;
                try {
                    // An id like "9876" gives posId 9876; a value that does not parse throws, the
                    // failure is reported, and scene stays null.
                    long posId = Long.parseLong(adRequest.getPlacementIds()[0]);
                    scene = new KsScene.Builder(posId).build();
                } catch (Throwable tr) {
                    AcbLog.debug("kuaishou Interstitial Long.parseLong ====> errorMsg = " + tr.getMessage());
                    notifyLoadFailed(AcbError.create("KuaishouInterstitial", tr.getMessage()));
                }

                // Returning here keeps a failed parse from also reporting load start.
                if (scene == null) { return; }

                // Passes "interstitial" as the fallback value when materialType is read from the
                // config map.
                String materialType = AcbConfig.optString(adRequest.getConfigMap(), "interstitial", new String[]{"materialType"});
                // Unlike in the banner adapter, load start is reported before the SDK request is
                // issued.
                notifyLoadStarted();

                // For example "interstitial" loads a full-screen video, "ksinterstitial" a native
                // interstitial, and any other string, such as "draw", a draw ad that is shown
                // through KuaishouInterstitialActivity.
                if (materialType.equals("interstitial")) {
				    loadManager.loadFullScreenVideoAd(scene, fullScreenVideoAdListener);
				}else if (materialType.equals("ksinterstitial")) {
				    loadManager.loadInterstitialAd(scene, interstitialAdListener);
				}else {
				    loadManager.loadDrawAd(scene, drawAdListener);
				}
            }
        });
    }

    /**
     * Answers loadInterstitialAd, which only the "ksinterstitial" branch calls.
     */
    KsLoadManager.InterstitialAdListener interstitialAdListener = new KsLoadManager.InterstitialAdListener() {
        @Override
        public void onError(int code, String msg) {
            AcbLog.debug("Kuaishou Interstitial onError ====> errorCode = " + code + " errorMsg = " + msg);
            notifyLoadFailed(AcbError.create("KuaishouInterstitial", msg));
        }

        @Override
        public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
            // A null or empty list counts as no fill; any ads after the first are ignored.
            if (list == null || list.size() == 0) {
                notifyLoadFailed(AcbError.create("KuaishouInterstitial FullScreenVideo", "No fill"));
                return;
            }

            KuaishouInterstitialAd interstitialAd = new KuaishouInterstitialAd(adRequest, list.get(0));
            List ads = new ArrayList<>();
            ads.add(interstitialAd);

            notifyLoadSucceeded(ads);
        }

        @Override
        public void onRequestResult(int adNumber) {
            AcbLog.debug("Kuaishou Interstitial onRequestResult");
        }
    };

    /**
     * Answers loadFullScreenVideoAd for the "interstitial" branch; the SDK's own full-screen
     * player later shows this ad.
     */
    KsLoadManager.FullScreenVideoAdListener fullScreenVideoAdListener = new KsLoadManager.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            AcbLog.debug("Kuaishou Interstitial FullScreenVideo onError ====> errorCode = " + code + " errorMsg = " + msg);
            notifyLoadFailed(AcbError.create("KuaishouInterstitial FullScreenVideo", code, msg));
        }

        @Override
        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
            if (list == null || list.size() == 0) {
                notifyLoadFailed(AcbError.create("KuaishouInterstitial FullScreenVideo", "No fill"));
                return;
            }

            // This constructor reads videoStartMuted and attaches the video interaction listener.
            KuaishouInterstitialAd interstitialAd = new KuaishouInterstitialAd(adRequest, list.get(0));
            List ads = new ArrayList<>();
            ads.add(interstitialAd);

            notifyLoadSucceeded(ads);
        }

        @Override
        public void onRequestResult(int adNumber) {
            AcbLog.debug("Kuaishou Interstitial FullScreenVideo onRequestResult");
        }
    };

    /**
     * Answers loadDrawAd for any other materialType; the ad has no interaction listener until the
     * activity shows it.
     */
    KsLoadManager.DrawAdListener drawAdListener = new KsLoadManager.DrawAdListener() {
        @Override
        public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
            if (list == null || list.size() == 0) {
                notifyLoadFailed(AcbError.create("KuaishouInterstitial", "No fill"));
                return;
            }

            List ads = new ArrayList<>();

            KuaishouInterstitialAd interstitialAd = new KuaishouInterstitialAd(adRequest, list.get(0));
            ads.add(interstitialAd);

            notifyLoadSucceeded(ads);
        }

        @Override
        public void onError(int code, String msg) {
            AcbLog.debug("Kuaishou Draw onError ====> errorCode = " + code + " errorMsg = " + msg);
            notifyLoadFailed(AcbError.create("KuaishouInterstitial", code, msg));
        }
    };

    @Override
    public void applyDefaultConfig() {
        // Uses the same cache settings as the banner adapter; the first argument is 60 * 60 =
        // 3600.
        adRequest.setCacheConfig(60 * 60, 100, 5);
    }
}
