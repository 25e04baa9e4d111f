/*
 * Starts the SDK behind KsAdSDK through one static VendorSdkStarter shared by all callers;
 * initialize and isInitialized only delegate to it.
 */
package net.vallara.toutiao;

import android.app.Application;
import android.os.Handler;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import net.vallara.common.sdk.VendorSdkStarter;
import net.vallara.etl.AcbLog;

/**
 * Start-up of the Kuaishou SDK, shared by the Kuaishou adapters.
 */
public class KuaishouSdkManager {

    private static final VendorSdkStarter STARTER = new VendorSdkStarter("KUAISHOU") {
        @Override
        protected void start(Application application, String appId) {
            // Passes the app id with notifications shown, and turns on the SDK's debug mode only
            // while AcbLog reports debugging.
            KsAdSDK.init(application, new SdkConfig.Builder()
                    .appId(appId)
                    .showNotification(true)
                    .debug(AcbLog.isDebugging())
                    .build());
        }
    };

    public static void initialize(Application application, Runnable runnable, Handler handler) {
        STARTER.initialize(application, runnable, handler);
    }

    public static boolean isInitialized() {
        return STARTER.isInitialized();
    }
}
