/*
 * Builds and starts one GDT rewarded video load when the main handler runs it after
 * GdtRewardManager.onLoadAd posts it. It keeps the manager, placement key, activity, adapter and
 * request so RewardVideoListener can route every SDK callback back to the manager under the same
 * key.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.etl.AcbConfig;

class RewardLoadTask implements Runnable{

        final GdtRewardManager manager;
        final String key;
        final Activity activity;
        final AcbRewardedAdManager.RewardedAdapter adapter;
        final AcbAdRequest request;

        RewardLoadTask(GdtRewardManager manager, AcbAdRequest request, String key, Activity activity, AcbRewardedAdManager.RewardedAdapter adapter){
            this.manager = manager;
            this.request = request;
            this.key = key;
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void run(){
            // videoStartMuted defaults to true when the config lacks it; true selects the
            // four-argument constructor with false as its last argument, otherwise the
            // three-argument constructor is used.
            boolean videoStartMuted = AcbConfig.optBoolean(request.getConfigMap(), true, new String[]{"videoStartMuted"});
            RewardVideoListener listener = new RewardVideoListener(this);
            if (videoStartMuted) {
                manager.rewardVideoAd = new RewardVideoAD(activity, request.getPlacementIds()[0], listener, false);
            } else {
                manager.rewardVideoAd = new RewardVideoAD(activity, request.getPlacementIds()[0], listener);
            }
            ((AcbAdapter)adapter).notifyLoadStarted();
            //new rewardVideoAd every time
            manager.adsByKey.put(key, manager.rewardVideoAd);
            // The ad is put in adsByKey before loadAD, so by the time any load callback reaches
            // the manager, onShowAd can already find it under key.
            manager.rewardVideoAd.loadAD();
        }
}
