package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.etl.AcbConfig;
import net.vallara.etl.EtlParamsUtils;

/**
 * A rewarded video ad. show() hands over to the subclass's showAd hook; onAdRewarded tells the
 * listener the reward, whose amount is the request's "reward" setting (1 when not set).
 */
public abstract class AcbRewardedAd extends AcbAd {

    public interface RewardedAdListener extends AcbInterstitialAd.InterstitialAdListener {
        void onRewarded(int amount);
    }

    public AcbRewardedAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        setAcbSplashAdListener(listener);
    }

    @Override
    protected abstract void showAd(Activity activity);

    public void onAdRewarded() {
        final int amount = AcbConfig.optInteger(adRequest.getConfigMap(), 1, "reward");
        EtlParamsUtils.logAdReward(showTag, null, null, displayTime, adRequest, 1);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (getAdListener() instanceof RewardedAdListener) {
                    ((RewardedAdListener) getAdListener()).onRewarded(amount);
                }
            }
        });
    }
}
