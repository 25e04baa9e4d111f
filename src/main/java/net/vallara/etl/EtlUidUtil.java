package net.vallara.etl;

import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.vallara.client.DeviceIds;

public class EtlUidUtil {
    public static String logTag = "AcbAd.ETLUIDUtil";
    private static String googleAdId;
    private static String cachedProviderId;

    private static UidInfo cachedUidInfo;

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(AdsContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        AcbLog.debug(logTag, "getAndroidId  " + androidId);
        return androidId == null ? "" : androidId;
    }

    public static String getGoogleAdId() {
        if (!TextUtils.isEmpty(googleAdId)) {
            return googleAdId;
        }
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AdsContext.getContext());
            if (adInfo != null) {
                googleAdId = adInfo.getId();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        AcbLog.debug(logTag, "getGoogleAdId  " + googleAdId);
        return googleAdId == null ? "" : googleAdId;
    }

    // Falls back from Google ad id to IMEI, Android id and provider id, in that order
    public static UidInfo getUidInfo() {
        if (cachedUidInfo == null) {
            cachedUidInfo = new UidInfo();
        }
        if (TextUtils.isEmpty(cachedUidInfo.value)) {
            cachedUidInfo.value = getGoogleAdId();
            cachedUidInfo.source = "0";
        }
        if (TextUtils.isEmpty(cachedUidInfo.value)) {
            cachedUidInfo.value = DeviceIds.getInstance().getImei();
            cachedUidInfo.source = "1";
        }
        if (TextUtils.isEmpty(cachedUidInfo.value)) {
            cachedUidInfo.value = getAndroidId();
            cachedUidInfo.source = "2";
        }
        if (TextUtils.isEmpty(cachedUidInfo.value)) {
            cachedUidInfo.value = getProviderId();
            cachedUidInfo.source = "3";
        }
        return cachedUidInfo;
    }

    public static String getProviderId() {
        if (TextUtils.isEmpty(cachedProviderId)) {
            cachedProviderId = DeviceIds.getInstance().getDeviceId();
        }
        return cachedProviderId;
    }

    public static class UidInfo {
        public String value = "";
        public String source = "-1";
    }

}
