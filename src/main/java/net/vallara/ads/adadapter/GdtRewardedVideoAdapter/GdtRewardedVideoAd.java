/*
 * Rewarded ad handed to the caller; it routes show and release to GdtRewardManager under the first
 * placement id of its request and turns the manager's shown, rewarded, closed and clicked
 * callbacks into the base class events.
 */
package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Activity;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.ads.base.AcbError;

public class GdtRewardedVideoAd extends AcbRewardedAd implements AcbRewardedAdManager.RewardedAd {
    private static final String TAG = "AcbGdtRewardedVideoAd";

    public GdtRewardedVideoAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public void showAd(Activity activity) {
        // Shows whatever ad the manager stored for this placement id, so it depends on that entry
        // still being in adsByKey.
        GdtRewardManager.getInstance().showAd(adRequest.getPlacementIds()[0], this);
    }

    @Override
    public void onShown(){
        onAdDisplayed();
    }

    @Override
    public void onRewarded(){
        onAdRewarded();
    }

    @Override
    public void onClosed(){
        onAdClosed();
    }

    @Override
    public void onClicked(){
        onAdClicked();
    }

    @Override
    public void onError(AcbError error){

    }

    @Override
    protected void doRelease(){
        // Removes the manager's stored SDK ad for this id before the base class release runs.
        GdtRewardManager.getInstance().releaseAd(adRequest.getPlacementIds()[0], this);
        super.doRelease();
    }

    @Override
    public Activity getLoadActivity(){
        return GdtRewardManager.getInstance().getActivity();
    }

}
