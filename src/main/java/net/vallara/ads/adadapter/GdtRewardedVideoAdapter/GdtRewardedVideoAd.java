package net.vallara.ads.adadapter.GdtRewardedVideoAdapter;

import android.app.Activity;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbRewardAd;
import net.vallara.ads.base.RewardManager;
import net.vallara.common.core.utils.AcbCoreError;

/**
 * Show-side object. The manager displays the ad loaded for the first placement id and calls back
 * the on* methods, which map to AcbRewardAd events.
 */
public class GdtRewardedVideoAd extends AcbRewardAd implements RewardManager.RewardAd {
    private static final String TAG = "AcbGdtRewardedVideoAd";

    public GdtRewardedVideoAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public void startLoad(Activity activity) {
        // Asks the manager to show the ad loaded for the first placement id; the activity argument
        // is not used.
        GdtRewardManager.getInstance().requestShow(adRequest.getPlacementIds()[0], this);
    }

    @Override
    public void onDisplay(){
        onAdShown();
    }

    @Override
    public void onComplete(){
        onAdRewarded();
    }

    @Override
    public void onDismiss(){
        onAdClosed();
    }

    @Override
    public void onClick(){
        onAdClicked();
    }

    @Override
    public void onCallback(AcbCoreError error){

    }

    @Override
    protected void doRelease(){
        // The manager is released before the base release runs.
        GdtRewardManager.getInstance().releaseAd(adRequest.getPlacementIds()[0], this);
        super.doRelease();
    }

    @Override
    public Activity getLoadActivity(){
        // Comes from the manager's last load, not from this ad.
        return GdtRewardManager.getInstance().getActivity();
    }

}
