/*
 * Singleton that gives device and user ids as strings. Ids supplied by the host come from the
 * provider set by init and are "" before it. The device id is a random UUID stored in
 * AcbCounterStore on first use and read back afterwards. IMEI, IMSI and MAC come from system
 * services, and any exception there yields "". orEmpty turns every null result into "".
 */
package net.vallara.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import net.vallara.AcbSdk;
import net.vallara.common.framework.storage.AcbCounterStore;
import net.vallara.etl.AdsContext;

/**
 * Ids of this device and user: those the host supplies (OAID, customer user id, channel) and
 * those read from the device. Each is "" where it can't be had.
 */
public class DeviceIds {

    private static final String KEY_DEVICE_ID = "acb_device_id";

    private static final DeviceIds instance = new DeviceIds();

    /**
     * Volatile, so a provider set by init on one thread is seen by getters on other threads; a
     * later init replaces it.
     */
    private volatile AcbSdk.DeviceIdProvider provider;

    public static DeviceIds getInstance() {
        return instance;
    }

    public void init(AcbSdk.DeviceIdProvider provider) {
        this.provider = provider;
    }

    public String getOaid() {
        return provider != null ? orEmpty(provider.getOaid()) : "";
    }

    public String getCustomerUserId() {
        return provider != null ? orEmpty(provider.getCustomerUserId()) : "";
    }

    public String getChannel() {
        return provider != null ? orEmpty(provider.getChannel()) : "";
    }

    public String getStore() {
        return provider != null ? orEmpty(provider.getStore()) : "";
    }

    /** An id made once per install and kept. */
    public synchronized String getDeviceId() {
        String id = AcbCounterStore.getInstance().getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            AcbCounterStore.getInstance().putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        // A SecurityException without the phone permission, or any other failure, gives "" instead
        // of reaching the caller.
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImsi() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) AdsContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** "tablet" on large screens, else "phone". */
    public String getDeviceType() {
        // The masked size is 1 small, 2 normal, 3 large or 4 xlarge (0 undefined). For example, 2
        // gives "phone" and 3 or 4 give "tablet".
        int size = AdsContext.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AdsContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
