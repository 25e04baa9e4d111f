/*
 * Creates and starts one Baidu RewardVideoAd for a placement. RewardVideoManager posts it to the
 * main handler. The new ad is stored both as the manager's lastAd and under its placement key. SDK
 * events come back through a RewardVideoEventListener that reads this task's manager and
 * placement. An exception during creation or loading is reported to the manager as error 9 for
 * that placement.
 */
package net.vallara.ads.adadapter.BaiducnRewardedVideoAdapter;

import android.app.Activity;
import android.util.Log;

import com.baidu.mobads.sdk.api.RewardVideoAd;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAdManager;

/*package*/ class AdLoadTask implements Runnable {
    final Activity activity;
    final AcbAdRequest request;
    final AcbRewardedAdManager.RewardedAdapter listener;
    final String placement;
    final RewardVideoManager manager;

    /*package*/ AdLoadTask(RewardVideoManager manager, Activity activity, AcbAdRequest request, String placement, AcbRewardedAdManager.RewardedAdapter listener) {
        this.manager = manager;
        this.activity = activity;
        this.request = request;
        this.placement = placement;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The SDK gets the request's first placement id, while the placement argument serves
            // as the map key and the key for routing callbacks.
            manager.lastAd = new RewardVideoAd(activity, request.getPlacementIds()[0], new RewardVideoEventListener(this));
            ((AcbAdapter) listener).notifyLoadStarted();
            // The ad is stored before load() starts, so onShowAd can find it under this placement
            // once loading completes.
            manager.adsByPlacement.put(placement, manager.lastAd);
            manager.lastAd.load();
        }
        catch (Exception e) {
            manager.notifyLoadFailed(placement, AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }

}
