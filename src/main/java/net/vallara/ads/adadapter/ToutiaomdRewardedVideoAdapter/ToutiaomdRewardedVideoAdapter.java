/*
 * Loads a rewarded video from the mediation SDK and reports it to the AcbAdapter base class as a
 * ToutiaomdRewardedVideoAd. onLoad validates the placement ids and requirements. On the executor
 * handler it then either loads immediately when the SDK config is present or registers
 * configCallback to load when the config arrives. loadRewardVideo maps the videoOrientation config
 * to an orientation value. requestRewardAd builds the ad slot, signals notifyLoadStarted and
 * starts the SDK load, whose callback wraps the stored rewardAd on success.
 */
package net.vallara.ads.adadapter.ToutiaomdRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;

import java.util.ArrayList;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.ToutiaomdSdkInitializer;

public class ToutiaomdRewardedVideoAdapter extends AcbAdapter {

    private static final String TAG = "ToutiaomdRewardedVideoAdapter";

    /**
     * Created for each request and handed to the wrapped ad on success; that wrapper's doRelease
     * destroys it.
     */
    private TTRewardAd rewardAd;

    public ToutiaomdRewardedVideoAdapter(Context context, AcbAdRequest request) {
        super(context, request);

    }

    /**
     * Always reports true without touching the SDK; start-up goes through initializeSDK.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        ToutiaomdSdkInitializer.initialize(application, runnable, AcbExecutors.getInstance().getHandler());
    }

    /**
     * Registered by onLoad when the SDK config is missing; configLoad then runs the actual load.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AcbLog.debug(TAG, "load ad 在config 回调中加载广告");
            loadRewardVideo();

        }
    };

    private void loadRewardVideo() {

        //获取视频播放方向
        String videoOrientation = AcbConfig.optString(getAdRequest().getConfigMap(), "vertical", new String[]{"videoOrientation"});
        String placeId;
        int orientation;

        // Orientation defaults to vertical, giving 1; any other value gives 2. Both branches use
        // the first placement id, which onLoad guarantees exists.
        if (videoOrientation.equals("vertical")) {
            orientation = 1;
            placeId = adRequest.getPlacementIds()[0];
        } else {
            orientation = 2;
            placeId = adRequest.getPlacementIds()[0];
        }
        requestRewardAd(placeId, orientation);
    }

    private void requestRewardAd(String placeId, int orientation) {
        rewardAd = new TTRewardAd(context, placeId);
        // Start muted defaults to true, and the AdMob app volume is fixed at 0.5.
        final boolean startMuted = AcbConfig.optBoolean(adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});
        TTVideoOption option = new TTVideoOption.Builder().setMuted(startMuted).setAdmobAppVolume(0.5f).build();
        AdSlot.Builder rewardBuilder = new AdSlot.Builder()
                .setTTVideoOption(option)
                .setSupportDeepLink(true)
                .setOrientation(orientation);
        // Load-started is signalled after the slot is built and just before the SDK request.
        notifyLoadStarted();

        rewardAd.loadRewardAd(rewardBuilder.build(), new TTRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                AcbLog.debug(TAG, "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                notifyLoadFailed(AcbError.create("toutiaoRewardedVideo", adError.code, adError.message));
            }

            @Override
            public void onRewardVideoAdLoad() {
                AcbLog.debug(TAG, "load RewardVideo ad success !");
                // The wrapper receives the rewardAd field itself, so the shown and destroyed
                // object is the same one that issued the load.
                ToutiaomdRewardedVideoAd rewardedVideoAd = new ToutiaomdRewardedVideoAd(adRequest, rewardAd);
                ArrayList adList = new ArrayList<>();
                adList.add(rewardedVideoAd);
                notifyLoadSucceeded(adList);

            }

            @Override
            public void onRewardVideoCached() {
                AcbLog.debug(TAG, "onRewardVideoCached....缓存成功");
            }
        });
    }


    @Override
    protected boolean isSdkInitialized() {
        return ToutiaomdSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // An empty placement array fails with error 15 and unmet requirements with 14; both return
        // before anything is posted.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.debug("toutiaomd rewardedvideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }
        // Posting means onLoad returns before the config check or any SDK request.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TTMediationAdSdk.configLoadSuccess()) {
                    AcbLog.debug(TAG, "load ad 当前config配置存在，直接加载广告");
                    loadRewardVideo();
                } else {
                    AcbLog.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
                    TTMediationAdSdk.registerConfigCallback(configCallback);
                }
            }
        });

    }

    @Override
    public void applyDefaultConfig() {
        // Uses the same cache values as the native adapter.
        adRequest.setCacheConfig(3600, 100, 5);

    }
}
