/*
 * Drives GDT rewarded video loading and showing for each placement id as a lazily created
 * singleton. onLoadAd captures the current activity and checks it, the placement ids and the
 * request requirements, then posts a RewardLoadTask to the main handler. That task builds a
 * RewardVideoAD, stores it in adsByKey under the placement id and starts loading, while
 * RewardVideoListener reports the outcome through the base class notify methods. onShowAd later
 * looks the ad up by the same id and shows it, and onReleaseAd drops it; since the map holds one
 * ad per id, a second load for an id replaces the first.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.common.sdk.GdtAdCommon;

public class GdtRewardManager extends AcbRewardedAdManager{

    private static GdtRewardManager instance;
    /**
     * Maps each placement id to the last RewardVideoAD built for it by RewardLoadTask; onShowAd
     * and onReleaseAd read and remove entries by the same id.
     */
    Map<String, RewardVideoAD> adsByKey = new HashMap<>();
    /**
     * Most recently built ad across all placement ids; only RewardLoadTask assigns it.
     */
    RewardVideoAD rewardVideoAd;
    private static final String TAG = "AcbGdtRewardManager";

    private GdtRewardManager() {
        //private
    }

    /**
     * Creates the single manager under the class lock on the first call; every later call returns
     * the same object.
     */
    static GdtRewardManager getInstance() {
        if (instance == null) {
            synchronized (GdtRewardManager.class) {
                if (instance == null) {
                    instance = new GdtRewardManager();
                }
            }
        }
        return instance;
    }



    @Override
    protected void initSdk(Application application, Handler mainHandler, Runnable completeHandler){
        GdtAdCommon.initialize(application, completeHandler, mainHandler);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void onLoadAd(String pid, final AcbRewardedAdManager.RewardedAdapter adapter){
        AcbAdRequest adRequest = ((GdtRewardedVideoAdapter)adapter).getAdRequest();
        // The activity is held weakly so the manager does not keep it alive; getActivity and
        // GdtRewardedVideoAd.getLoadActivity read this reference, so each new load changes the
        // activity they return.
        activityRef = new WeakReference<>(AppContextHolder.getInstance().getCurrentActivity());
        final Activity activity = activityRef.get();
        if (activity == null) {
            AcbLog.debug("Gdt Interstitial Adapter onLoad() must have activity");
            notifyLoadFailed(pid, AcbError.create(23));
            return;
        }
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.info("Gdt Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(pid, AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(AdsContext.getContext(), adRequest.getRequirements())) {
            notifyLoadFailed(pid, AcbError.create(14));
            return ;
        }
        // The SDK ad is built later on the main handler, so onLoadAd returns before loading begins
        // and the result arrives through RewardVideoListener.
        AcbExecutors.getInstance().getMainHandler().post(new RewardLoadTask(this, adRequest, pid, activity, adapter));

    }

    @Override
    protected void onReleaseAdapter(String pid, AcbRewardedAdManager.RewardedAdapter adapter){
    }

    @Override
    protected void onShowAd(String pid, AcbRewardedAdManager.RewardedAd rewardAd){
        // An id with no stored ad, or one already removed by onReleaseAd, shows nothing and
        // reports nothing.
        if(adsByKey.containsKey(pid)){
            RewardVideoAD ad = adsByKey.get(pid);
            if(ad != null){
                ad.showAD();
            }
        }
    }

    @Override
    protected void onReleaseAd(String pid, AcbRewardedAdManager.RewardedAd ad){
        adsByKey.remove(pid);
    }

    private WeakReference<Activity> activityRef;
    public Activity getActivity(){
        return activityRef.get();
    }



}
