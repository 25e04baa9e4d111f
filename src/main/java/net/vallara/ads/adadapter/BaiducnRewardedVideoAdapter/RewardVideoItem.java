/*
 * Rewarded ad object handed to the framework. The manager calls its on* methods, which forward to
 * the base class's matching ad notifications. showAd and doRelease call back into the manager
 * using the request's first placement id.
 */
package net.vallara.ads.adadapter.BaiducnRewardedVideoAdapter;

import android.app.Activity;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.AcbError;

public class RewardVideoItem extends AcbRewardedAd implements AcbRewardedAdManager.RewardedAd {

    public RewardVideoItem(AcbAdRequest request) {
        super(request);
    }

    @Override
    public void onClicked() {
        onAdClicked();
    }

    @Override
    public void onShown() {
        onAdDisplayed();
    }

    @Override
    public void onClosed() {
        onAdClosed();
    }

    @Override
    public void onRewarded() {
        onAdRewarded();
    }

    @Override
    public void onError(AcbError error) {
        // Any error reported to the item is surfaced as a display failure.
        onAdDisplayFailed(error);
    }

    @Override
    public void showAd(Activity activity) {
        // The activity argument is not used; the manager shows whatever ad it stores under this
        // placement.
        RewardVideoManager.getInstance().showAd(adRequest.getPlacementIds()[0], this);
    }


    @Override
    protected void doRelease() {
        // The manager's entry is removed before the base class's release runs.
        RewardVideoManager.getInstance().releaseAd(adRequest.getPlacementIds()[0], this);
        super.doRelease();
    }
}
