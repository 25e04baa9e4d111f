package net.vallara.common.adcaffe;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.ad.adcaffe.download.InstallRetryReceiver;
import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.AdTracker;
import com.ad.adcaffe.network.NetworkConstants;
import com.ad.adcaffe.network.ReportConfig;

import net.vallara.ads.common.session.AdsSession;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AdsContext;

/**
 * Starts the project's own ad SDK: its ids, the ad server address (manifest meta-data
 * "com.ad.adcaffe.HOST_URL"), the session tracking, the install retry and the resend of failed
 * trackers. It needs no remote config, so it always ends initialized.
 */
public class AdcaffeInitializer {
    private static final String HOST_URL_KEY = "com.ad.adcaffe.HOST_URL";
    private static volatile boolean initialized;
    private static InstallRetryReceiver installRetryReceiver;

    public static void initialize(Application application, Runnable callback, Handler handler) {
        ensureInitialized(application, null);
        handler.post(callback);
    }

    /** A null application means the one the ad SDK runs in; its callers pass no callback. */
    public static synchronized void ensureInitialized(Application application, Runnable callback) {
        if (!initialized) {
            final Application app = application != null ? application : AdsContext.getApplication();
            AdCaffeManager.getInstance(app);
            AdsSession.init(app);
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                String hostUrl = info.metaData == null ? null : info.metaData.getString(HOST_URL_KEY);
                if (!TextUtils.isEmpty(hostUrl)) {
                    NetworkConstants.setHostUrl(hostUrl);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            installRetryReceiver = new InstallRetryReceiver(app);
            final Handler handler = AcbExecutors.getInstance().getMainHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new AdTracker(app).resendCached();
                    handler.postDelayed(this, ReportConfig.DEFAULT_INTERVAL_MS);
                }
            });
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Where the ads provider hands the APKs whose install screen failed to start. */
    public static InstallRetryReceiver getInstallRetryReceiver() {
        return installRetryReceiver;
    }
}
