package net.vallara.common.sdk;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbLog;

/**
 * Starts one vendor's SDK once, with the app id of the vendor's entry in the config
 * ("vendors" / vendor / "appId"). The callback runs after every attempt on the given handler, and
 * at once when the SDK is already started; without an app id the SDK stays unstarted.
 */
public abstract class VendorSdkStarter {

    private final String vendor;
    private volatile boolean initialized = false;

    protected VendorSdkStarter(String vendor) {
        this.vendor = vendor;
    }

    /** Calls the vendor SDK's own start with the app id. */
    protected abstract void start(Application application, String appId);

    public synchronized void initialize(final Application application, final Runnable runnable, Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                initSdk(application, runnable);
            }
        });
    }

    private synchronized void initSdk(Application application, Runnable runnable) {
        try {
            if (!initialized) {
                String appId = RemoteConfigManager.getStringOr("", "vendors", vendor, "appId");
                AcbLog.info(vendor, "appID   " + appId);
                if (!TextUtils.isEmpty(appId)) {
                    start(application, appId);
                    initialized = true;
                }
            }
        } catch (Throwable e) {
            AcbLog.info(vendor, "init exception:  " + Log.getStackTraceString(e));
        } finally {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
