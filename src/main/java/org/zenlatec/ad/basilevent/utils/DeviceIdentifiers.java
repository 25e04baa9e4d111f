/*
 * Works out one identifier for the device and keeps it, with its parts, in static fields. loadIds,
 * also reached through initialize, reads a saved IMEI, Android ID and random UUID from the
 * "userid" preferences. It fills in any empty one from the telephony service, the secure settings
 * or a new UUID, and saves each new value back. It then picks one as gaid, in the order IMEI,
 * Android ID, UUID, and records the choice in idType. The getters return only the last loaded
 * values, so they give empty strings, or null from getIdType, until loadIds has run.
 */
package org.zenlatec.ad.basilevent.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.telnevex.commons.utils.IrgPreferenceHelper;

import java.util.UUID;

import net.vallara.etl.AdsContext;

public class DeviceIdentifiers {
    private static final String logTag = "AppInfoUtils";
    private static final String imeiKey = "imei";
    private static final String aidKey = "aid";
    private static final String uuidKey = "uuid";
    private static final String userIdKey = "userid";
    /**
     * The chosen identifier: whichever of imei, androidId or uuid loadIds picked last.
     */
    private static String gaid = "";
    private static String imei = "";
    private static String androidId = "";
    private static String uuid = "";
    /**
     * One of "imei", "aid" or "uuid" once loadIds has run; null before.
     */
    private static String idType = null;
    private static boolean initialized = false;
    private static String deviceId;

    public DeviceIdentifiers() {
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getApplicationContext().getPackageName();
        } catch (Exception ignored) {

        }

        return packageName;
    }

    public static String getAndroidIdFromSettings() {
        // Reads through the global AdsContext rather than a passed context, and does not touch the
        // saved preferences.
        String aid = Settings.Secure.getString(AdsContext.getContext().getContentResolver(), "android_id");
        return aid == null ? "" : aid;
    }

    private static final String staticUuidKey = "staticUuid";
    private static String staticUuid;
    /**
     * The value is saved under its own key on first use, so later calls return the same UUID for
     * as long as those preferences last; the static field is refreshed from storage on every call.
     */
    public static String getStaticUuid(Context context) {
        staticUuid = IrgPreferenceHelper.create(context, userIdKey).getString(staticUuidKey, "");
        if(staticUuid.length() < 1) {
            staticUuid = UUID.randomUUID().toString();
            IrgPreferenceHelper.create(context, userIdKey).putString(staticUuidKey, staticUuid);
        }
        return staticUuid;
    }

    public static String getGaid() {
        return gaid;
    }

    public static void initialize(Context context) {
        loadIds(context);
    }

    public static String getImei() {
        return imei;
    }

    public static boolean loadIds(Context context) {
        String newAndroidId = "";
        String newImei = "";
        String newUuid = "";
        try {
            // Saved values win: a source is only asked when its saved value is empty, so an
            // identifier found once stays fixed.
            newImei = IrgPreferenceHelper.create(context, userIdKey).getString(imeiKey, "");
            newAndroidId = IrgPreferenceHelper.create(context, userIdKey).getString(aidKey, "");
            newUuid = IrgPreferenceHelper.create(context, userIdKey).getString(uuidKey, "");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The IMEI is read only when READ_PHONE_STATE is granted. A null result is not stored,
            // so the lookup is tried again on the next call. Newer Android versions refuse it even
            // then; that counts as a null result.
            if (tm != null && newImei.length() < 1 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String telephonyImei = null;
                try {
                    telephonyImei = tm.getDeviceId();
                } catch (SecurityException ignored) {
                }
                if (telephonyImei != null) {
                    newImei = telephonyImei;
                    IrgPreferenceHelper.create(context, userIdKey).putString(imeiKey, newImei);
                }
            }

            String aid;
            // The Android ID is saved only when the settings return a non-null value.
            if (newAndroidId.length() < 1 && (aid = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id")) != null) {
                newAndroidId = aid;
                IrgPreferenceHelper.create(context, userIdKey).putString(aidKey, newAndroidId);
            }

            // The UUID is created once and then reused from preferences.
            if(newUuid.length() < 1) {
                newUuid = UUID.randomUUID().toString();
                IrgPreferenceHelper.create(context, userIdKey).putString(uuidKey, newUuid);
            }
        } catch (Exception e) {
            // Any failure while reading gives a fresh UUID and saves it over the stored one, while
            // newImei and newAndroidId keep whatever was read before the failure; the idType set
            // here is replaced by the choice below.
            newUuid = UUID.randomUUID().toString();
            IrgPreferenceHelper.create(context, userIdKey).putString(uuidKey, newUuid);
            idType = "uuid";
            Log.d("AppInfoUtils", "exception when initGaid(). gaid=UUID");
        }

        imei = newImei;
        androidId = newAndroidId;
        uuid = newUuid;
        // The test is length > 1, so a one-character value counts as absent; for example an empty
        // imei and an androidId of "abc" give gaid "abc" and idType "aid".
        if (imei.length() > 1) {
            gaid = imei;
            idType = "imei";
            Log.d("AppInfoUtils", "gaid=IMEI");
        } else if (androidId.length() > 1) {
            gaid = androidId;
            idType = "aid";
            Log.d("AppInfoUtils", "gaid=ANDROID_ID");
        } else {
            gaid = uuid;
            idType = "uuid";
            Log.d("AppInfoUtils", "gaid=UUID");
        }

        return initialized;
    }

    public static String getIdType() {
        return idType;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        // Only a non-empty result is cached, so a null or empty lookup is tried again on the next
        // call.
        if(!TextUtils.isEmpty(deviceId))return deviceId;
        try {
            TelephonyManager tm = (TelephonyManager) AdsContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable ignored) {
        }
        // Null, including after a failed lookup, is returned as "".
        return deviceId == null ? "" : deviceId;
    }

    public static String getUuid() {
        return uuid;
    }
}
