/*
 * Starts GDT express banner loads. onLoad checks placement ids and requirements on the calling
 * thread and reads whether the config asks for video material. It requires a current activity only
 * in that case, then posts a NativeAdLoadTask to the executor handler. The ads list is shared:
 * AdListLoadedTask fills it, and NativeAdListener looks ads up in it by view to report exposures
 * and clicks.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.common.sdk.GdtAdCommon;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class GdtBannerAdapter extends AcbAdapter {
    /**
     * Replaced with a new list on each successful load; null until the first one.
     */
    List<AcbAd> ads;

    private final String tag = "GdtBannerAdapter";

    public GdtBannerAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    @Nullable
    GdtBannerAd findAdByView(NativeExpressADView nativeExpressADView) {
        if (nativeExpressADView != null && ads != null && ads.size() > 0) {
            try {
                for (AcbAd ad : ads) {
                    if (nativeExpressADView.equals(((GdtBannerAd) ad).adView)) {
                        return (GdtBannerAd) ad;
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application app, Runnable runner) {
        GdtAdCommon.initialize(app, runner, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return GdtAdCommon.isAlreadyInit();
    }

    @Override
    public void onLoad() {
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error(tag, "onLoad() failed. plamentId is null");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // materialType defaults to image, so only an explicit video value makes this true.
        boolean isVideo = "video".equals(AcbConfig.optString(adRequest.getConfigMap(), "image", new String[]{"materialType"}));
        Activity activity = AppContextHolder.getInstance().getCurrentActivity();
        if (isVideo && activity == null) {
            AcbLog.debug("Gdt banner Adapter video ad onLoad() must have activity");
            notifyLoadFailed(AcbError.create(23));
            return;
        }
        AcbExecutors.getInstance().getHandler().post(new NativeAdLoadTask(this, isVideo, activity));
    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(1 * 60 * 60, 100, 1);
    }
}
