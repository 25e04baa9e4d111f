/*
 * Starts the ad SDK at most once per process and tells the caller when the attempt is over.
 * initialize runs the callback at once if the shared initialized flag is already set; otherwise it
 * posts initSdk onto the given handler. initSdk reads an app id and name from remote config,
 * trying several entries in turn, and sets the flag only after the SDK init call returns. The
 * callback is then posted back to a handler bound to the caller's thread whether or not init
 * succeeded, so callers should check isInitialized rather than assume success.
 */
package net.vallara.toutiao;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;

public class ToutiaoSdkInitializer {

    private static final String TAG = "ToutiaoAdCommon";
    /**
     * Read and written by all three methods; volatile so a write made on the handler's thread is
     * seen by callers on other threads.
     */
    public static volatile boolean initialized = false;


    /**
     * On the already-initialized path the runnable runs synchronously on the calling thread while
     * the class lock is held; otherwise it runs later through the new handler.
     */
    public static synchronized void initialize(final Application application, final Runnable runnable,
                                               final Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // Handler() binds to the calling thread's Looper, so the caller needs one; it lets the
        // callback come back to the caller's thread after init ran on the given handler's thread.
        final Handler newHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initSdk(runnable, newHandler);
            }
        });
    }


    /**
     * Every throwable from config lookup or SDK init is caught and only logged, leaving
     * initialized false so a later call can try again.
     */
    public static void initSdk(Runnable runnable, Handler handler) {
        try {
            if (!initialized) {
                AcbLog.debug(TAG, "initialize");
                String appID = RemoteConfigManager.getStringOr("", new String[]{});
                String appName = RemoteConfigManager.getStringOr("", new String[]{});

                // Fall back to the next config entries while no app id is found
                if (TextUtils.isEmpty(appID)) {
                    // Each fallback replaces id and name together, so the name always belongs to
                    // the id in use.
                    appID = RemoteConfigManager.getStringOr("", new String[]{});
                    appName = RemoteConfigManager.getStringOr("", new String[]{});
                }
                if (TextUtils.isEmpty(appID)) {
                    appID = RemoteConfigManager.getStringOr("", new String[]{});
                    appName = RemoteConfigManager.getStringOr("", new String[]{});
                }
                if (TextUtils.isEmpty(appID)) {
                    appID = RemoteConfigManager.getStringOr("", new String[]{});
                    appName = RemoteConfigManager.getStringOr("", new String[]{});
                }
                if (TextUtils.isEmpty(appID)) {
                    appID = RemoteConfigManager.getStringOr("", new String[]{});
                    appName = RemoteConfigManager.getStringOr("", new String[]{});
                }

                AcbLog.info(TAG, "appID   " + appID + "  appName  " + appName);
                // If every lookup returned empty, the SDK is not started and the flag stays false,
                // yet the callback is still posted below.
                if (!TextUtils.isEmpty(appID)) {
                    TTAdSdk.init(AdsContext.getContext(),
                            new TTAdConfig.Builder()
                                    .appId(appID)
                                    .useTextureView(true)
                                    .appName(appName)
                                    .titleBarTheme(-1)
                                    .allowShowNotify(true)
                                    .allowShowPageWhenScreenLock(true)
                                    .debug(AcbLog.isDebugging())
                                    .directDownloadNetworkType(4, 3)
                                    .supportMultiProcess(true)
                                    .build());
                    initialized = true;
                }
            }
        } catch (Throwable e) {
            AcbLog.info(TAG, "init exception:  " + Log.getStackTraceString(e));
        } finally {
            // Runs after success, after an empty app id and after an exception alike; with a null
            // handler or runnable nothing is posted.
            if (runnable != null && handler != null) {
                handler.post(runnable);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

}
