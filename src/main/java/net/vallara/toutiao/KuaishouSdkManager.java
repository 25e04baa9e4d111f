package net.vallara.toutiao;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;

/**
 * Starts the Kuaishou SDK once, with the app id and name of the KUAISHOU vendor entry of the
 * config, in the same way as ToutiaoSdkInitializer. Without an app id the SDK stays
 * uninitialised and the adapters report their not-initialised error.
 */
public class KuaishouSdkManager {

    private static final String TAG = "KuaishouAdCommon";
    private static volatile boolean initialized = false;

    public static synchronized void initialize(final Application application, final Runnable runnable,
                                               final Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        final Handler newHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initSdk(runnable, newHandler);
            }
        });
    }

    private static void initSdk(Runnable runnable, Handler handler) {
        try {
            if (!initialized) {
                String appID = RemoteConfigManager.getStringOr("", "vendors", "KUAISHOU", "appId");
                String appName = RemoteConfigManager.getStringOr("", "vendors", "KUAISHOU", "appName");
                AcbLog.info(TAG, "appID   " + appID + "  appName  " + appName);
                if (!TextUtils.isEmpty(appID)) {
                    initialized = KsAdSDK.init(AdsContext.getContext(), new SdkConfig.Builder()
                            .appId(appID)
                            .appName(appName)
                            .showNotification(true)
                            .debug(AcbLog.isDebugging())
                            .build());
                }
            }
        } catch (Throwable e) {
            AcbLog.info(TAG, "init exception:  " + Log.getStackTraceString(e));
        } finally {
            if (runnable != null && handler != null) {
                handler.post(runnable);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
