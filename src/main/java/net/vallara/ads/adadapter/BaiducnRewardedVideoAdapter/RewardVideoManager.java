/*
 * Process-wide singleton that owns Baidu RewardVideoAd instances for rewarded adapters, keyed by
 * placement. onLoadAd checks the current activity, placement id and request requirements, then
 * posts an AdLoadTask to the main handler. That task creates the ad, stores it in adsByPlacement
 * and starts loading, and SDK events return through the base class's notify methods. onShowAd
 * plays the stored ad for a placement once the SDK reports it ready, and onReleaseAd drops it from
 * the map.
 */
package net.vallara.ads.adadapter.BaiducnRewardedVideoAdapter;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.baidu.mobads.sdk.api.RewardVideoAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.toutiao.BaiduSdkInitializer;

/*package*/ class RewardVideoManager extends AcbRewardedAdManager {
    /*package*/ RewardVideoAd lastAd;
    static final String TAG = "a";
    private WeakReference<Activity> activityRef;
    /*package*/ Map<String, RewardVideoAd> adsByPlacement = new HashMap<String, RewardVideoAd>();
    private static RewardVideoManager instance;
    private RewardVideoManager() {
    }

    /**
     * Creation happens under the class lock, and every later call returns the same instance.
     */
    static RewardVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void initSdk(Application application, Handler executor, Runnable initSuccess) {
        BaiduSdkInitializer.initialize(application, initSuccess, executor);
    }

    @Override
    public boolean isAvailable() {
        // Always true; readiness is checked per ad in onShowAd instead.
        return true;
    }

    @Override
    protected void onReleaseAd(String placement, AcbRewardedAdManager.RewardedAd listener) {
        adsByPlacement.remove(placement);
    }

    @Override
    protected void onShowAd(String placement, AcbRewardedAdManager.RewardedAd listener) {
        // With no entry for the placement, or an ad that is not ready, nothing is shown and no
        // error is sent.
        if (!adsByPlacement.containsKey(placement)) {return;}
        RewardVideoAd ad = adsByPlacement.get(placement);
        if (ad != null && ad.isReady()) {
            ad.show();
        }
    }

    @Override
    protected void onReleaseAdapter(String placement, AcbRewardedAdManager.RewardedAdapter listener) {

    }

    @Override
    protected void onLoadAd(final String placement, final AcbRewardedAdManager.RewardedAdapter adapter) {
        // The cast expects every adapter that loads through this manager to be a
        // BaiducnRewardedVideoAdapter.
        BaiducnRewardedVideoAdapter bdAdapter = (BaiducnRewardedVideoAdapter) adapter;
        AcbAdRequest request = bdAdapter.getAdRequest();
        // The activity is whichever one is current at load time, not one supplied by the adapter.
        activityRef = new WeakReference<>(AppContextHolder.getInstance().getCurrentActivity());
        Activity activity = activityRef.get();
        // The checks run in order and the first failure sets the code: no activity gives 23,
        // otherwise no placement id gives 15, otherwise unmet requirements give 14.
        int errorCode = 0;
        if (activity == null) {
            AcbLog.debug("Baiducn Rewardedvideo Adapter onLoad() must have activity");
            errorCode = 23;
        }
        else if (request.getPlacementIds().length < 1) {
            AcbLog.error("Baidu Rewardedvideo Adapter onLoad() must have plamentId");
            errorCode = 15;
        }
        else if (!AdUtils.meetsRequirements(AdsContext.getContext(), request.getRequirements())) {
            errorCode = 14;
        }
        else {
            // On this path the method returns here, so the failure notification below is skipped.
            AcbExecutors.getInstance().getMainHandler().post(new AdLoadTask(this, activity, request, placement, adapter));
            return;
        }

        notifyLoadFailed(placement, AcbError.create(errorCode));
    }
}
