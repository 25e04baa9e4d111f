/*
 * Framework adapter for Baidu rewarded video that delegates loading, showing and release to the
 * shared RewardVideoManager singleton, keyed by the first placement id. The manager reports load
 * results back to this adapter. createAd produces the RewardVideoItem objects through which the
 * manager later shows and releases the stored video.
 */
package net.vallara.ads.adadapter.BaiducnRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAdManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.BaiduSdkInitializer;

public class BaiducnRewardedVideoAdapter extends AcbAdapter implements AcbRewardedAdManager.RewardedAdapter {

    private static final String logTag = "BaiducnRewardedVideoAdapter";

    private RewardVideoAd rewardVideoAd;
    private RewardVideoItem item;

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(final Application app, final Runnable success) {
        BaiduSdkInitializer.initialize(app, success, AcbExecutors.getInstance().getMainHandler());
    }

    public BaiducnRewardedVideoAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    @Override
    public AcbRewardedAdManager.RewardedAd createAd(final AcbAdRequest request) {
        // Each call returns a new item for the given request; the item later finds its video
        // through the manager by its own first placement id.
        return new RewardVideoItem(request);
    }

    @Override
    public void release() {
        super.release();
        // With no placement id there is no key to release under, so the manager is skipped.
        if (adRequest.getPlacementIds().length > 0) {
            RewardVideoManager.getInstance().releaseAdapter(adRequest.getPlacementIds()[0], this);
        }
    }

    @Override
    protected boolean isSdkInitialized() {
        return BaiduSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // An empty id list fails here with error code 15 before the manager is reached.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Gdt reward Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // Loading then continues asynchronously in the manager, and the result comes back through
        // the manager's notifications.
        RewardVideoManager.getInstance().loadAd(adRequest.getPlacementIds()[0], this);

    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(60 * 60, 20, 1);
    }


}
