package org.zenlatec.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telnevex.framework.abtest.ABTestHelper;
import com.telnevex.framework.abtest.utils.AppUtils;
import com.telnevex.framework.events.IrgEventAnalytics;
import com.telnevex.framework.events.IrgUniqueUserID;
import com.telnevex.lvlmonetization.MonetizeManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.vallara.common.framework.storage.AcbCounterStore;
import net.vallara.lib.core.attribution.AttributionManager;

import org.zenlatec.AlexApplication;
import org.zenlatec.AlexUnityPlayerActivity;
import org.zenlatec.ad.EsEvent.EsEventHelper;
import org.zenlatec.core.security.SignatureChecker;
import org.zenlatec.device.CalendarPermissions;
import org.zenlatec.device.CalendarReminder;
import org.zenlatec.device.DeviceInfo;
import org.zenlatec.device.SecurityUtils;
import org.zenlatec.device.UserJudeUtils;
import org.zenlatec.social.wechat.WeChatInstallHelper;
import org.zenlatec.wechat.WeChatPrefs;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPI {

    private static final String loginSuccess = "loginSuccess";
    public static void CheckSecurity() {

        if (!isDebug())
        {
            boolean b = MonetizeManager.getInstance().getSwitchFlag();
            SecurityUtils.checkEnvironment(AlexApplication.getInstance().getApplicationContext(),b);
        }
    }

    public static String GetExtData() {
        return MonetizeManager.getInstance().getLevelConfig().getStrategy().getExtData();
    }

    public static String GetUUID() {
        return AppUtils.getUUID();
    }

    public static boolean IsAccUser() {
        Context con = AlexApplication.getInstance().getApplicationContext();
        return SignatureChecker.getInstance().isDeviceSafe(con);
    }

    public static boolean IsNewUser() {
        return UserJudeUtils.isNewUser();
    }

    public static boolean IsOrganicUser() {
        return AttributionManager.getInstance().isOrganicOrUnknown();
    }

    public static boolean IsShopPackage() {
        return false;
    }

    public static boolean IsValidate() {

        boolean debug = isDebug();
        if (debug)
        {
            return true;
        }
        if(!MonetizeManager.getInstance().getSwitchFlag())
        {
            return  true;
        }

        if(AttributionManager.getInstance().isOrganicOrUnknown()){
            return true;
        }
        try {
            SignatureChecker.getInstance().validateAndEnable();
        } catch (Exception | UnsatisfiedLinkError e) {

            Log.e("TAG", "Validate: " );
            CrashReport.postCatchedException(e);
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("reason",e.toString());
                EsEventHelper.sendEventJson("blacklist", jsonObject);
            }catch (Exception exception){
            }
            return false;
        }
        return true;
    }

    public static void NotifyUnityReady() {
        AlexUnityPlayerActivity.instance.hidePrivacyPage();
    }

    public static void applyCalendarPermissions() {
        if (CalendarPermissions.hasCalendarPermission()){
            CalendarReminder.addCalendarEvents(AlexUnityPlayerActivity.instance.getApplicationContext());
        }

    }

    public static String getBundleId() {
        return AlexApplication.getInstance().getAppPackage();
    }

    public static String getLoginInfo() {
        JSONObject finalJson = new JSONObject();
        JSONObject deviceJson = new JSONObject();
        try {
            finalJson.put("bundle",AlexApplication.getInstance().getAppPackage());
            finalJson.put("platform","android");
            finalJson.put("code", WeChatPrefs.getInstance().getWeChatCode());

            deviceJson.put("imei", IrgUniqueUserID.getInstance().getIMEI());
            deviceJson.put("oaid", IrgUniqueUserID.getInstance().getOAID());
            deviceJson.put("idfa","");
            deviceJson.put("android_id", IrgUniqueUserID.getInstance().getAndroidID());
            deviceJson.put("customer_user_id",IrgUniqueUserID.getInstance().getCustomerUserID());
            deviceJson.put("gaid","");
            deviceJson.put("ip","");
            deviceJson.put("region","");
            deviceJson.put("device_brand",DeviceInfo.getInstance().getBrand());
            deviceJson.put("device_model",DeviceInfo.getInstance().getModel());
            deviceJson.put("app_version",AlexApplication.getInstance().getVersionName());
            deviceJson.put("os_version",DeviceInfo.getInstance().getOsVersion());
            deviceJson.put("sdk_version",DeviceInfo.getInstance().getSdkVersion());
            deviceJson.put("idfv","");

            finalJson.put("device",deviceJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalJson.toString();
    }

    public static String getVersionName() {
        boolean debug = isDebug();
        return debug ? AlexApplication.getInstance().getVersionName() + ".develop" : AlexApplication.getInstance().getVersionName() + ".release";
    }

    public static String getVersionNameForHeaders() {
        return AlexApplication.getInstance().getVersionName();
    }

    public static boolean hasCalendarPermissions() {
        return CalendarPermissions.hasCalendarPermission();
    }

    public static boolean ifIdentified() {
        boolean b = isDebug();
        if (b)
        {
            //debug
            return false;
        }
        return !MonetizeManager.getInstance().getSwitchFlag();
    }

    public static void initKat() {
        Context con = AlexApplication.getInstance().getApplicationContext();
        ABTestHelper.initABTest(con, "toutiao", new ABTestHelper.SuccessCallBack() {
            @Override
            public void getMessage(String content) {
                UnityHttpSupport.instance.SendABTestStrategy(content);
            }
        });

    }

    public static boolean isDebug() {
       return AlexApplication.isDebuggable(AlexApplication.getInstance().getApplicationContext());
    }

    public static boolean isWeChatBind() {
        SharedPreferences preferences = AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Context.MODE_PRIVATE);
        return preferences.getBoolean(loginSuccess, false);
    }

    public static void logEvent(String event, String data) {
        JSONObject json = null;
        try {
            if (data.length() > 0) {
                json = new JSONObject(data);
            }else {
                json = new JSONObject();
            }
            json.put("versioncode", AlexApplication.getInstance().getVersionName());
            json.put("os_version", DeviceInfo.getInstance().getOsVersion());
            json.put("models", DeviceInfo.getInstance().getModel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IrgEventAnalytics.logEvent(event,json);
    }

    public static void logEventToEs(String event,String data) {
        try {
            JSONObject param = null;
            if (data.length() > 0) {
                param = new JSONObject(data);
            }else {
                param = new JSONObject();
            }

            BigDecimal temp = new BigDecimal(AcbCounterStore.getInstance().getFloat("ecpm_num",0.0f) / 1000f);
            BigDecimal ltv = temp.setScale(2, RoundingMode.HALF_UP);
            param.put("ltv",ltv.doubleValue());

            EsEventHelper.sendEventJson(event, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onWeChatLoginClick() {
        Log.d("onWeChatLoginClick", "onWeChatLoginClick");
        try {
            JSONObject msg = new JSONObject();
            msg.put("status", "click");
            EsEventHelper.sendEventJson("wechat", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!WeChatInstallHelper.getInstance().isWeChatInstalled()) {
            Log.d("WeChatNotInstall", "ssssssssssss");
            UnityHttpSupport.instance.ShowInstallWeChatToast();
        }
    }

    public static void saveLoginFail() {
        SharedPreferences preferences = AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(loginSuccess, false);
        editor.commit();
    }

    public static void saveLoginSuccess() {
        SharedPreferences preferences = AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(loginSuccess, true);
        editor.commit();
    }

}
