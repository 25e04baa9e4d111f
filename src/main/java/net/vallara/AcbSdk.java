package net.vallara;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import net.vallara.ads.base.config.MapConfig;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.client.DeviceIds;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.goldeneye.config.ConfigChangeListener;
import net.vallara.internal.event.EventRequestManager;
import net.vallara.loader.BaseAdManager;

/**
 * Entry point of the ad core: start-up, load limits and activity tracking.
 */
public class AcbSdk {

    /** The config that ships with the app (assets), read at start-up. */
    public static final String CONFIG_FILE = "acb_config.json";

    /** Called on the main thread once the config is loaded and set. */
    public interface InitListener {
        void onInitialized();
    }

    /** Ids the host app supplies. */
    public interface DeviceIdProvider {
        String getOaid();

        String getCustomerUserId();

        /** The app store the app is published in; may be null or empty. */
        String getStore();

        String getChannel();
    }

    private static final AcbSdk instance = new AcbSdk();

    public static Context appContext;

    public static AcbSdk getInstance() {
        return instance;
    }

    public static AppContextHolder getAppContext() {
        return AppContextHolder.getInstance();
    }

    public boolean isDebugMode() {
        return AcbLog.isDebugging();
    }

    /**
     * Sets the context and the device ids, loads the shipped config into RemoteConfigManager and,
     * once it is read, starts the event uploads and calls the listener.
     */
    public void initialize(final Application application, final InitListener listener, DeviceIdProvider ids) {
        appContext = application;
        AdsContext.init(application);
        DeviceIds.getInstance().init(ids);
        MapConfig config = new MapConfig();
        config.addListener(new ConfigChangeListener() {
            private boolean called;

            @Override
            public void onChanged() {
                if (called) {
                    return;
                }
                called = true;
                AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventRequestManager.getInstance().init(application);
                        EtlParamsUtils.reportDeviceInfo();
                        if (listener != null) {
                            listener.onInitialized();
                        }
                    }
                });
            }
        });
        RemoteConfigManager.setConfig(config);
        config.loadData(CONFIG_FILE);
    }

    /** At most count loads may start within any intervalMs. */
    public void setLoadLimits(int intervalMs, int count) {
        AppContextHolder.getInstance().setLoadLimits(intervalMs, count);
    }

    /** Activates the ad core for this activity; the first call the host makes with an activity. */
    public void activate(Activity activity) {
        AppContextHolder.getInstance().setCurrentActivity(activity);
        BaseAdManager.notifyActivity(activity);
    }

    public void setTopActivity(Activity activity) {
        AppContextHolder.getInstance().setTopActivity(activity);
    }
}
