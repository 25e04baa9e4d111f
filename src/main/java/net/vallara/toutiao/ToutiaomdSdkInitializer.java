/*
 * Performs the same once-only start-up for the mediation SDK, keeping its own initialized flag so
 * the two SDKs are tracked independently. The app id and name are first read from the splash ad
 * parameters under the toutiaomdsplash node, then from remote config entries tried one after
 * another while the id is still empty. initialize posts initSdk to the given handler, and the
 * callback is posted back afterwards whether or not init worked. If the flag is already set, the
 * callback runs at once instead.
 */
package net.vallara.toutiao;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTAdsSdk;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.splash.SplashAdManager;

public class ToutiaomdSdkInitializer {

    private static final String TAG = "ToutiaomdAdCommon";
    /**
     * Set only after TTAdsSdk.initialize returns without throwing; volatile so the handler
     * thread's write is visible to callers of isInitialized.
     */
    public static volatile boolean initialized = false;


    public static synchronized void initialize(final Application application, final Runnable runnable,
                                               final Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // Requires a Looper on the calling thread; the callback is later posted here so it returns
        // to the thread that called initialize.
        final Handler newHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initSdk(runnable, newHandler);
            }
        });
    }


    /**
     * Can also be called directly; a null runnable or handler just means no callback is delivered.
     */
    public static void initSdk(Runnable runnable, Handler handler) {
        try {
            if (!initialized) {
                AcbLog.debug(TAG, "initialize");
                // Splash params take priority, and id and name come from the same node, appid and
                // appname under toutiaomdsplash, so they match.
                String appID = AcbConfig.optString(SplashAdManager.getParams(), "", new String[]{"toutiaomdsplash", "appid"});
                String appName = AcbConfig.optString(SplashAdManager.getParams(), "", new String[]{"toutiaomdsplash", "appname"});

                // Fall back to the next config entries while no app id is found
                if (TextUtils.isEmpty(appID)) {
                    // Once the splash params give no id, each remote config step overwrites both
                    // id and name together so the name stays paired with the id in use.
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

                AcbLog.debug(TAG, "appID   " + appID + "  appName  " + appName);
                // An id still empty after all fallbacks leaves the mediation SDK unstarted and the
                // flag false.
                if (!TextUtils.isEmpty(appID)) {

                    TTAdsSdk.initialize(AdsContext.getContext(),
                            new TTAdConfig.Builder()
                                    .appId(appID)
                                    .appName(appName)
                                    .openAdnTest(AcbLog.isDebugging())
                                    .isPanglePaid(false)
                                    .openDebugLog(AcbLog.isDebugging())
                                    .usePangleTextureView(true)
                                    .setPangleTitleBarTheme(1)
                                    .allowPangleShowNotify(true)
                                    .allowPangleShowPageWhenScreenLock(true)
                                    .setPangleDirectDownloadNetworkType(4, 3)
                                    .needPangleClearTaskReset()
                                    .build());

                    initialized = true;
                }
            }
        } catch (Throwable e) {
            // Any throwable, including errors raised inside the SDK, is swallowed here so the
            // finally block still delivers the callback.
            AcbLog.debug(TAG, "init exception:  " + Log.getStackTraceString(e));
        } finally {
            // Runs after success, after an empty id and after an exception alike.
            if (runnable != null && handler != null) {
                handler.post(runnable);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

}
