/*
 * Starts the SDK behind BDAdConfig through one static VendorSdkStarter; initialize and
 * isInitialized only delegate to it, so all callers share that one instance.
 */
package net.vallara.toutiao;

import android.app.Application;
import android.os.Handler;

import com.baidu.mobads.sdk.api.BDAdConfig;

import net.vallara.common.sdk.VendorSdkStarter;

/**
 * Start-up of the Baidu SDK, shared by the Baiducn adapters.
 */
public class BaiduSdkInitializer {

    private static final VendorSdkStarter STARTER = new VendorSdkStarter("BAIDUCN") {
        @Override
        protected void start(Application application, String appId) {
            // Builds the config with the given app id as its appsid, then initializes the SDK
            // against the application.
            new BDAdConfig.Builder().setAppsid(appId).build(application).init();
        }
    };

    public static void initialize(Application application, Runnable runnable, Handler handler) {
        STARTER.initialize(application, runnable, handler);
    }

    public static boolean isInitialized() {
        return STARTER.isInitialized();
    }
}
