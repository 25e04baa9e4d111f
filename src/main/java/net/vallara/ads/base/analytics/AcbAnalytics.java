package net.vallara.ads.base.analytics;

import java.util.Collections;
import java.util.Map;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.client.DeviceIds;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.etl.AppVersionInfo;

/**
 * Analytics of the ad core: ad lifecycle events go to the log; the app facts that analytics and
 * ad requests carry.
 */
public class AcbAnalytics {

    private static final String TAG = "AcbAnalytics";

    public static void logEvent(String eventName, String key, String value) {
        logEvent(eventName, Collections.singletonMap(key, value));
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        AcbLog.info(TAG, eventName + " " + params);
    }

    public static String getAppChannel() {
        return DeviceIds.getInstance().getChannel();
    }

    public static String getAppVersion() {
        return AppVersionInfo.getVersionName();
    }

    /** The app's id with the ad platforms: its package name. */
    public static String getAppId() {
        return AdsContext.getContext().getPackageName();
    }

    /** The app's ad capacity id, from config app/capacity_id. */
    public static String getCapacityId() {
        return RemoteConfigManager.getStringOr("", "app", "capacity_id");
    }
}
