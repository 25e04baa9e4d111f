/*
 * Turns Baidu RewardVideoAd callbacks into RewardVideoManager notifications for the placement of
 * the AdLoadTask that created this listener. A load counts as finished when the video download
 * succeeds, not in onAdLoaded. Download failure and onAdFailed both report a load failure with
 * code 90. Show, click, verified reward and close are forwarded, while completion, skip and
 * onAdLoaded are only logged.
 */
package net.vallara.ads.adadapter.BaiducnRewardedVideoAdapter;

import com.baidu.mobads.sdk.api.RewardVideoAd;

import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

/*package*/ class RewardVideoEventListener implements RewardVideoAd.RewardVideoAdListener {
    final AdLoadTask task;
    /*package*/ RewardVideoEventListener(AdLoadTask task) {
        this.task = task;
    }

    @Override
    public void onVideoDownloadSuccess() {
        AcbLog.debug(RewardVideoManager.TAG, " :onVideoDownloadSuccess");
        // This is the only place a load is reported as successful, after the video has downloaded.
        task.manager.notifyLoaded(task.placement);
    }

    @Override
    public void onVideoDownloadFailed() {
        AcbLog.debug(RewardVideoManager.TAG, " :onVideoDownloadFailed");
        task.manager.notifyLoadFailed(task.placement, AcbError.create("BaiducnRewardedVideo", 90, "onVideoDownloadFailed"));
    }

    @Override
    public void playCompletion() {
        AcbLog.debug(RewardVideoManager.TAG, " :playCompletion");

    }

    @Override
    public void onAdShow() {
        AcbLog.debug(RewardVideoManager.TAG, " :onAdShow");
        task.manager.notifyShown(task.placement);
    }

    @Override
    public void onAdClick() {
        AcbLog.debug(RewardVideoManager.TAG, " :onAdClick");
        task.manager.notifyClicked(task.placement);
    }

    @Override
    public void onRewardVerify(boolean verified) {
        AcbLog.debug(RewardVideoManager.TAG, " :onRewardVerify");
        // With verified false no notification is sent, so no reward reaches the ad.
        if (verified) {
            task.manager.notifyRewarded(task.placement);
        }
    }

    @Override
    public void onAdClose(float playProgress) {
        AcbLog.debug(RewardVideoManager.TAG, " :onAdClose");
        task.manager.notifyClosed(task.placement);
    }

    @Override
    public void onAdFailed(String reason) {
        AcbLog.debug(RewardVideoManager.TAG, " :onAdFailed");
        // The error carries code 90 and a fixed message whatever reason the SDK supplies.
        task.manager.notifyLoadFailed(task.placement, AcbError.create("BaiducnRewardedVideo", 90, "Baiducn Error null"));
    }

    @Override
    public void onAdSkip(float playProgress) {
        AcbLog.debug(RewardVideoManager.TAG, " :onAdSkip");
    }

    @Override
    public void onAdLoaded() {
        AcbLog.debug(RewardVideoManager.TAG, " :onAdLoaded");
    }
}
