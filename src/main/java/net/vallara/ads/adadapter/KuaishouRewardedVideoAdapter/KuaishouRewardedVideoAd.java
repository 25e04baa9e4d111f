/*
 * Wraps a loaded Kuaishou reward video ad as an AcbRewardedAd. The constructor reads the mute
 * setting and registers interactionListener, which turns the SDK's playback callbacks into the
 * base class's click, close, display, display-failure and reward hooks. showAd then plays the ad
 * in the given activity, with sound set from that setting.
 */
package net.vallara.ads.adadapter.KuaishouRewardedVideoAdapter;

import android.app.Activity;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.etl.AcbConfig;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

public class KuaishouRewardedVideoAd extends AcbRewardedAd  {
    private static final String logTag = "AcbKuaishouRewardedVideoAd";

    /**
     * Created by field initialization, which runs before the constructor body, so it is ready when
     * the constructor registers it. Each call goes straight to the AcbRewardedAd implementation;
     * play end is only logged.
     */
    private KsRewardVideoAd.RewardAdInteractionListener interactionListener = new KsRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdClicked() {
            AcbLog.debug(logTag, "onAdClicked");
            KuaishouRewardedVideoAd.super.onAdClicked();
        }

        @Override
        public void onPageDismiss() {
            AcbLog.debug(logTag, "onAdClosed");
            KuaishouRewardedVideoAd.super.onAdClosed();
        }

        @Override
        public void onVideoPlayError(int errorCode, int extraCode) {
            AcbLog.debug(logTag, "onVideoPlayError");
            // The SDK error code becomes the AcbError code; extraCode is not passed on.
            KuaishouRewardedVideoAd.super.onAdDisplayFailed(new AcbError(errorCode, logTag + "onVideoPlayError"));
        }

        @Override
        public void onVideoPlayEnd() {
            AcbLog.debug(logTag, "onVideoPlayEnd");
        }

        @Override
        public void onVideoPlayStart() {
            AcbLog.debug(logTag, "onAdDisplay");
            KuaishouRewardedVideoAd.super.onAdDisplayed();
        }

        @Override
        public void onRewardVerify() {
            AcbLog.debug(logTag, "onRewarded");
            KuaishouRewardedVideoAd.super.onAdRewarded();
        }
    };

    KsRewardVideoAd rewardVideoAd;
    boolean startMuted;

    public KuaishouRewardedVideoAd(AcbAdRequest request, KsRewardVideoAd ad) {
        super(request);
        // Defaults to true, so playback is muted unless the config sets videoStartMuted to false.
        startMuted = AcbConfig.optBoolean(request.getConfigMap(), true, new String[]{"videoStartMuted"});
        rewardVideoAd = ad;
        rewardVideoAd.setRewardAdInteractionListener(interactionListener);
    }

    @Override
    public void showAd(Activity activity) {
        // Does nothing when there is no SDK ad; the two configs differ only in the sound setting.
        if (rewardVideoAd != null) {
            KsVideoPlayConfig videoPlayConfig = null;
            if (startMuted) {
                videoPlayConfig = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(false)
                        .build();

            } else {
                videoPlayConfig = new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(true)
                        .build();
            }
            rewardVideoAd.showRewardVideoAd(activity,videoPlayConfig);
        }
    }


    @Override
    protected void doRelease() {
        super.doRelease();
    }

}
