/*
 * Wraps a loaded TTRewardAd as an AcbRewardedAd. showAd passes the activity and one listener to
 * the SDK, and that listener turns SDK events into the base class's closed, displayed, clicked and
 * rewarded notifications. When the ad shows, the network placement id and the pre-eCPM divided by
 * 100 are copied onto both the request and this ad. Release is posted to the executor handler,
 * which destroys the SDK ad and clears the reference.
 */
package net.vallara.ads.adadapter.ToutiaomdRewardedVideoAdapter;

import android.app.Activity;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;

import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class ToutiaomdRewardedVideoAd extends AcbRewardedAd {

    private static final String LOG_TAG = "AcbToutiaomdRewardedVideoAd";
    /**
     * Cleared by the posted release task; showAd does nothing once it is null.
     */
    TTRewardAd ttRewardAd;
    public ToutiaomdRewardedVideoAd(AcbAdRequest acbAdRequest, TTRewardAd ad) {
        super(acbAdRequest);
        this.ttRewardAd=ad;
    }

    @Override
    public void showAd(Activity activity) {
        if (ttRewardAd != null) {
            ttRewardAd.showRewardAd(activity, rewardListener);
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Destroy runs later on the executor handler, not inline, so it happens after doRelease
        // has returned.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ttRewardAd != null) {
                    ttRewardAd.destroy();
                    ttRewardAd = null;
                }
            }
        });
    }

    private TTRewardedAdListener rewardListener = new TTRewardedAdListener() {
        /**
         * 用户关闭
         */
        @Override
        public void onRewardedAdClosed() {
            AcbLog.debug(LOG_TAG, "onRewardedAdClosed");
            onAdClosed();
        }

        @Override
        public void onRewardedAdShow() {
            AcbLog.debug(LOG_TAG, "onRewardedAdShow");
            // eCPM is recorded at show time, e.g. "250" becomes 2.5. A parse failure is swallowed,
            // so the ad is still reported as displayed and the eCPM stays as it was.
            adRequest.setAdNetworkPlacementId(ttRewardAd.getAdNetworkRitId());
            try{
                AcbLog.debug(LOG_TAG,"TtmdPlamentId :"+ ttRewardAd.getAdNetworkRitId()+",PreEcpm"+  ttRewardAd.getPreEcpm());
                adRequest.setEcpm(Float.parseFloat(ttRewardAd.getPreEcpm()) / 100.0f);
                setEcpm(Float.parseFloat(ttRewardAd.getPreEcpm())/100.0f);
            }catch (Throwable throwable){
            }

            onAdDisplayed();
        }


        @Override
        public void onRewardClick() {
            AcbLog.debug(LOG_TAG, "onRewardClick");
            onAdClicked();
        }

        /**
         * 奖励结果
         */
        private boolean rewardVerified = false;
        // rewardVerified is shared with onVideoComplete, so whichever callback fires first grants
        // the reward and the other does nothing; onAdRewarded runs at most once per ad.
        @Override
        public void onRewardVerify(RewardItem item) {
            AcbLog.debug(LOG_TAG, "onRewardVerify");
            if (!rewardVerified) {
                rewardVerified = true;
                onAdRewarded();
            }
        }

        /**
         * 视频播放完成回调
         */
        @Override
        public void onVideoComplete() {
            AcbLog.debug(LOG_TAG, "onVideoComplete");
            // Finishing the video counts as earning the reward even if no verify callback arrives.
            if (!rewardVerified) {
                rewardVerified = true;
                onAdRewarded();
            }
        }

        @Override
        public void onVideoError() {
            AcbLog.debug(LOG_TAG, "onVideoError");

        }

        /**
         * 视频播放跳过回调
         */
        @Override
        public void onSkippedVideo() {
        }
    };
}
