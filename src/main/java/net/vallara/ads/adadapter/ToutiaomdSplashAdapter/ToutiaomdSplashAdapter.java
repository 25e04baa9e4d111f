package net.vallara.ads.adadapter.ToutiaomdSplashAdapter;

import android.app.Application;
import android.content.Context;

import java.util.Collections;

import net.vallara.ads.adadapter.ToutiaomdSplashAd.ToutiaomdSplashAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbSplashAdapter;
import net.vallara.etl.AcbExecutors;
import net.vallara.toutiao.ToutiaomdSdkInitializer;

/**
 * The core's splash adapter for Toutiaomd. It hands out a ToutiaomdSplashAd, which loads the
 * splash and shows it straight into the container once the core shows the ad.
 */
public class ToutiaomdSplashAdapter extends AcbSplashAdapter {

    public ToutiaomdSplashAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        ToutiaomdSdkInitializer.initialize(application, runnable, AcbExecutors.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return ToutiaomdSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        notifyLoadSucceeded(Collections.singletonList(new ToutiaomdSplashAd(adRequest)));
    }
}
