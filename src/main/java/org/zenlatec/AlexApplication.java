package org.zenlatec;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.framework.events.IrgUniqueUserID;
import com.telnevex.lvlmonetization.MonetizeManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import net.vallara.a;
import net.vallara.splash.c_2;

import org.zenlatec.ad.EsEvent.EsEventHelper;
import org.zenlatec.ad.attribution.AttributionManager;
import org.zenlatec.ads.AdManagers;
import org.zenlatec.analytics.Analytics;
import org.zenlatec.core.security.SignatureChecker;
import org.zenlatec.device.AppIdentity;
import org.zenlatec.device.MultiDexHelper;

/**
 * Only records itself as the instance in onCreate. Third-party SDK setup happens in initSdks,
 * which nothing in this class calls.
 */
public class AlexApplication extends Application {
    private static final String TAG = AlexApplication.class.getSimpleName();
    private static AlexApplication instance;

    /**
     * Reads FLAG_DEBUGGABLE from the application flags. Any exception during the lookup yields
     * false.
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

    public static AlexApplication getInstance() {
        return instance;
    }

    private String channel = "toutiao";

    /**
     * Skipped when the "buglyId" meta-data entry is missing or empty, so crash reporting stays
     * off.
     */
    private void initBugly() {
        String buglyId = getMetaDataString("buglyId");
        if (!TextUtils.isEmpty(buglyId)) {
            Log.d(TAG, "buglyId:" + buglyId);
            CrashReport.initCrashReport(getApplicationContext(), buglyId, false);
        }
    }

    private void initMonetize() {
        MonetizeManager.getInstance().setStore(channel);
        MonetizeManager.getInstance().setMedia("");
        MonetizeManager.init(this, true, true, IrgUniqueUserID.getInstance().getOAID());
    }

    private void initUmeng() {
        String umengId = getMetaDataString("umengId");
        if (!TextUtils.isEmpty(umengId)) {
            Log.d(TAG, "umengId:" + umengId);
            UMConfigure.init(this, umengId, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
    }

    public String getAppPackage() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the key is absent, when the application has no meta-data at all (metaData
     * is then null and the NullPointerException is caught), or when the lookup fails.
     */
    public String getMetaDataString(String key) {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext and before onCreate, so its work is in place before
        // any other code in this class executes.
        MultiDexHelper.install(base);
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode() {
        int code = 0;
        try {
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

    /**
     * Order matters here. The framework comes first, then crash reporting and analytics, and only
     * then the ad and monetization setup that reads its OAID and channel.
     */
    public void initSdks() {
        IrgFrameworkManager.init(this);

        initBugly();
        initUmeng();

        a.x().a(this, new a.j_2() {
                    @Override
                    public void a() {
                        // Only the keys of the "splashAds" map are used as placement names. The
                        // array is sized to the map so toArray fills it in place.
                        Map<String, ?> splashPlacements = net.vallara.ads.base.u.a.g("splashAds");
                        String[] placements = new String[splashPlacements.size()];
                        c_2.d().a(splashPlacements.keySet().toArray(placements));
                    }
                },
                new a.i_2() {
                    @Override
                    @NonNull
                    public String l() {
                        return IrgUniqueUserID.getInstance().getOAID();
                    }

                    @Override
                    @NonNull
                    public String m() {
                        return IrgUniqueUserID.getInstance().getCustomerUserID();
                    }

                    @Override
                    public String n() {
                        return "";
                    }

                    @Override
                    @NonNull
                    public String j() {
                        return channel;
                    }
                });

        Analytics.init(this);

        /**** 广告初始化部分 *****/
        AdManagers.getInstance().init(this);
        initMonetize();

        SignatureChecker.getInstance().init(this, "AliyuDeviceAppKey");

        AttributionManager.getInstance().init(this);// 渠道归因Attribution

        AppIdentity.init(this);
        EsEventHelper.sendEvent(channel);
        EsEventHelper.sendEventName("game_start");
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so getInstance is non-null during anything the superclass
        // triggers.
        instance = this;
        super.onCreate();
    }
}
