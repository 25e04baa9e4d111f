/*
 * Turns GDT rewarded video callbacks into GdtRewardManager notifications keyed by the task's
 * placement id. Loading counts as finished at onVideoCached, not onADLoad, which only logs, and
 * onError is reported as a load failure. Show, click, reward and close are forwarded as they
 * arrive, while exposure and video completion do nothing.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

class RewardVideoListener implements RewardVideoADListener{

    final RewardLoadTask task;

    RewardVideoListener(RewardLoadTask task){
        this.task = task;
    }

    @Override
    public void onADClick() {
        AcbLog.debug("AcbGdtRewardAd", "onAdClicked");
        task.manager.notifyClicked(task.key);
    }

    @Override
    public void onADClose() {
        AcbLog.debug("AcbGdtRewardAd", "onAdClosed");
        task.manager.notifyClosed(task.key);
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onADLoad() {
        AcbLog.debug("AcbGdtRewardAd", "onADLoad");
    }

    @Override
    public void onADShow() {
        AcbLog.debug("AcbGdtRewardAd", "onAdDisplayed");
        task.manager.notifyShown(task.key);
    }

    @Override
    public void onError(AdError error) {
        // A null SDK error still fails the load, with a fixed message in place of the SDK code and
        // text.
        if (error == null) {
            task.manager.notifyLoadFailed(task.key, AcbError.create("GdtRewardedVideo", "Gdt Error null"));
            return;
        }
        task.manager.notifyLoadFailed(task.key, AcbError.create("GdtRewardedVideo", error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onReward(Map<String, Object> map) {
        AcbLog.debug("AcbGdtRewardAd", "onAdRewarded");
        // Only the key is passed on; the contents of the reward map are not forwarded.
        task.manager.notifyRewarded(task.key);
    }

    @Override
    public void onVideoCached() {
        AcbLog.debug("AcbGdtRewardAd", "onVideoCached");
        task.manager.notifyLoaded(task.key);
    }

    @Override
    public void onVideoComplete() {

    }
}
