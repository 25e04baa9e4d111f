/*
 * Sets up process-wide state and third-party SDKs for the app. initSdks runs a fixed sequence:
 * framework, crash reporter and UMConfigure (these two only when their manifest meta-data ids are
 * non-empty), the ad SDK, analytics, ad managers, monetization, signature checking, attribution
 * and the ad context, then it sends the start events. The meta-data and package-info helpers catch
 * every lookup failure and return null or 0 instead of throwing. The channel field is read by
 * monetization, by the ad SDK's device-id provider and by the first event.
 */
package org.zenlatec;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.framework.events.IrgUniqueUserID;
import com.telnevex.framework.utils.IrgProcessUtil;
import com.telnevex.lvlmonetization.MonetizeManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import net.vallara.AcbSdk;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AdsContext;
import net.vallara.lib.core.attribution.AttributionManager;
import net.vallara.splash.SplashAdManager;

import org.zenlatec.ad.EsEvent.EsEventHelper;
import org.zenlatec.ads.AdManagers;
import org.zenlatec.analytics.Analytics;
import org.zenlatec.core.security.SignatureChecker;

/**
 * Records itself as the instance in onCreate and, in the main process only, sets up the
 * third-party SDKs once through initSdks, before any activity activates ads.
 */
public class AlexApplication extends Application {
    private static final String TAG = AlexApplication.class.getSimpleName();
    private static AlexApplication instance;

    /**
     * Tests the FLAG_DEBUGGABLE bit in the context's ApplicationInfo flags; if the lookup throws,
     * the result stays false.
     */
    public static boolean isDebuggable(Context context)
    {
        boolean debuggable = false;

        try
        {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (final Exception ignored)
        {
            // ignored.
        }
        return debuggable;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static AlexApplication getInstance() {
        return instance;
    }

    /**
     * Label passed to MonetizeManager.setStore, returned by the ad SDK's getChannel and sent as
     * the first event in initSdks.
     */
    private String channel = "toutiao";

    private void initBugly() {
        // A missing key, missing meta-data or failed lookup gives null here, so crash reporting is
        // simply not started.
        String buglyId = getMetaDataString("buglyId");
        if (!TextUtils.isEmpty(buglyId)) {
            Log.d(TAG, "buglyId:" + buglyId);
            CrashReport.initCrashReport(getApplicationContext(), buglyId, false);
        }
    }

    private void initMonetize() {
        MonetizeManager.getInstance().setStore(channel);
        MonetizeManager.getInstance().setMedia("");
        // The OAID is read once, at this call; initSdks runs this after IrgFrameworkManager.init.
        MonetizeManager.init(this, true, true, IrgUniqueUserID.getInstance().getOAID());
    }

    private void initUmeng() {
        // As with the crash reporter, an absent or empty id skips UMConfigure.init.
        String umengId = getMetaDataString("umengId");
        if (!TextUtils.isEmpty(umengId)) {
            Log.d(TAG, "umengId:" + umengId);
            UMConfigure.init(this, umengId, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
    }

    public String getAppPackage() {
        try {
            // Returns null if the package lookup throws.
            return getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMetaDataString(String key) {
        try {
            // A null metaData bundle, when the manifest declares none, raises an exception that is
            // caught here and yields null.
            return getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * The meta-data value, or defaultValue when it is absent or empty.
     */
    public String getMetaDataString(String key, String defaultValue) {
        String value = getMetaDataString(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load when initSdks runs.
        MultiDex.install(base);
    }

    public int getVersionCode() {
        int code = 0;
        try {
            // Left at 0 if the package lookup fails.
            code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return code;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public void initSdks() {
        // Runs first; the device-id provider and initMonetize read IDs through IrgUniqueUserID
        // afterwards.
        IrgFrameworkManager.init(this);

        initBugly();
        initUmeng();

        AcbSdk.getInstance().initialize(this, new AcbSdk.InitListener() {
                    @Override
                    public void onInitialized() {
                        // Once the ad SDK reports ready, every key of the remote splashAds map is
                        // registered as a splash placement; the map values are not used.
                        Map<String, ?> splashPlacements = RemoteConfigManager.getMap("splashAds");
                        // The array is sized to the map, so toArray fills it in place; an empty
                        // map registers no placements.
                        String[] placements = new String[splashPlacements.size()];
                        SplashAdManager.getInstance().addPlacements(splashPlacements.keySet().toArray(placements));
                    }
                },
                new AcbSdk.DeviceIdProvider() {
                    @Override
                    @NonNull
                    public String getOaid() {
                        return IrgUniqueUserID.getInstance().getOAID();
                    }

                    @Override
                    @NonNull
                    public String getCustomerUserId() {
                        return IrgUniqueUserID.getInstance().getCustomerUserID();
                    }

                    @Override
                    public String getStore() {
                        // The store is reported as empty, while getChannel carries the label.
                        return "";
                    }

                    @Override
                    @NonNull
                    public String getChannel() {
                        return channel;
                    }
                });

        Analytics.init(this);

        /**** 广告初始化部分 *****/
        AdManagers.getInstance().init(this);
        initMonetize();

        SignatureChecker.getInstance().init(this, "AliyuDeviceAppKey");

        AttributionManager.getInstance().init(this);// 渠道归因Attribution

        AdsContext.init(this);
        // After AdsContext is set up, the channel is sent as an event, followed by game_start.
        EsEventHelper.sendEvent(channel);
        EsEventHelper.sendEventName("game_start");
    }

    @Override
    public void onCreate() {
        // The instance is set before super.onCreate and before the process check, so getInstance
        // returns it even in processes where initSdks is skipped.
        instance = this;
        super.onCreate();
        // Only the main process initializes the SDKs; any other process of the app skips them.
        if (IrgProcessUtil.isMainProcess(this)) {
            initSdks();
        }
    }
}
