/*
 * Loads reward video ads from the Kuaishou SDK and reports them through the AcbAdapter notify
 * methods. onLoad validates the request on the calling thread. It then posts a runnable to the
 * shared executor handler, which builds a scene from the first placement id and asks the SDK load
 * manager for a reward video ad. rewardVideoAdListener receives the answer and either wraps the
 * first ad in a KuaishouRewardedVideoAd or reports a failure.
 */
package net.vallara.ads.adadapter.KuaishouRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.AdUtils;
import net.vallara.toutiao.KuaishouSdkManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class KuaishouRewardedVideoAdapter  extends AcbAdapter {

    private static final String logTag = "KuaishouRewardedVideoAdapter";

    public KuaishouRewardedVideoAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }


    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application app, Runnable runnable) {

        KuaishouSdkManager.initialize(app, runnable, AcbExecutors.getInstance().getHandler());
    }


    @Override
    protected boolean isSdkInitialized() {
        return KuaishouSdkManager.isInitialized();
    }

    @Override
    public void onLoad() {
        // Fails with error 15 when the request has no placement id and with error 14 when AdUtils
        // rejects its requirements, without posting any work.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("kuaishou rewardedvideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                KsLoadManager manager = KsAdSDK.getLoadManager();
                KsScene scene = null;
                // Only the first placement id is used, and it must parse as a long; a parse
                // failure is reported here and leaves scene null.
                try {
                    String placementId = adRequest.getPlacementIds()[0];
                    long id = Long.parseLong(placementId);
                    AcbLog.debug(logTag, "placementId" + placementId + ",id" + id);
                    scene = new  KsScene.Builder(id).build();

                } catch (Throwable e) {
                    AcbLog.debug( "kuaishou Rewarded Video Long.parseLong ====> errorMsg = " + e.getMessage());
                    notifyLoadFailed(AcbError.create("kuaishouRewardedVideo",e.getMessage()));
                }
                // The null check stops the load after a reported parse failure, so the SDK is
                // never asked and no start is reported.
                if (scene == null) {
                    return;
                }
                manager.loadRewardVideoAd(scene, rewardVideoAdListener);
                notifyLoadStarted();
            }
        });
    }

    KsLoadManager.RewardVideoAdListener rewardVideoAdListener = new KsLoadManager.RewardVideoAdListener() {

        @Override
        public void onError(int errorCode, String errorMsg) {
            AcbLog.debug("kuaishou Rewarded Video onError ====> errorCode = " + errorCode + " errorMsg = " + errorMsg);

            notifyLoadFailed(AcbError.create("kuaishouRewardedVideo", errorCode, errorMsg));

        }

        @Override
        public void onRequestResult(int adNumber) {
            AcbLog.debug("kuaishou Rewarded Video onRequestResult");
        }

        @Override
        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {

            // A null or empty list is reported as no fill.
            if (list == null || list.size() <= 0) {
                notifyLoadFailed(AcbError.create("kuaishouRewardedVideo", "No fill"));
                return;
            }
            // Only the first ad is wrapped; the wrapper registers its own playback listener on it.
            KuaishouRewardedVideoAd videoAd = new KuaishouRewardedVideoAd(adRequest, list.get(0));
            List<AcbRewardedAd> rewardVideoAds = new ArrayList<>();
            rewardVideoAds.add(videoAd);
            notifyLoadSucceeded(rewardVideoAds);

        }
    };

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);
    }
}
