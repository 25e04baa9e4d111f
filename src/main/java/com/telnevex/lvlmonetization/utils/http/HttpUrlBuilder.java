/*
 * Builds a GET URL as baseUrl followed by a query string grown by chained setters, each appending
 * name=value joined with "&". Subclasses set baseUrl in their constructors and chain the setters
 * in their own generateParams. setTimeStamp must come before setApiKey, since the sign hashes the
 * stored timestamp. Every value is read from MonetizeManager's statics or instance, so init must
 * have run first.
 */
package com.telnevex.lvlmonetization.utils.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnevex.lvlmonetization.MonetizeManager;
import com.telnevex.lvlmonetization.utils.LvlUtils;

import net.vallara.common.utils.HashUtils;

public class HttpUrlBuilder {
    /**
     * Package-private so subclass constructors can set the endpoint.
     */
    String baseUrl;
    String params;
    private String timestamp = "";
    /**
     * Shared by all builders; once non-empty it is returned without asking the TelephonyManager
     * again.
     */
    private static String imeiCache = "";

    private static String getAndroidId() {
        String androidId = Settings.Secure.getString(MonetizeManager.getContext().getContentResolver(), "android_id");
        if (androidId == null) {
            return "";
        }
        return androidId;
    }

    /**
     * The first parameter gets no separator: "" becomes "os=android", then "os=android&imei=...".
     * Since subclass base URLs end in "?", build yields base?os=android&imei=....
     */
    private void appendParam(String name, String value) {
        String separator;
        StringBuilder sb;
        if (this.params.length() < 1) {
            sb = new StringBuilder();
            sb.append(this.params);
            separator = "";
        } else {
            sb = new StringBuilder();
            sb.append(this.params);
            separator = "&";
        }
        sb.append(separator);
        sb.append(name);
        sb.append("=");
        sb.append(value);
        this.params = sb.toString();
    }

    @SuppressLint("MissingPermission")
    private static String getImei() {
        if (!TextUtils.isEmpty(imeiCache)) {
            return imeiCache;
        }
        try {
            // Any Throwable (e.g. a SecurityException without permission) is swallowed; a null
            // result makes this return "", and the null cache is retried on the next call.
            imeiCache = ((TelephonyManager) MonetizeManager.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable th) {
        }
        return imeiCache == null ? "" : imeiCache;
    }

    public String build() {
        return this.baseUrl + this.params;
    }

    /**
     * Resets baseUrl as well, so a subclass override that does not call this keeps the endpoint
     * its constructor set.
     */
    public HttpUrlBuilder generateParams() {
        this.params = "";
        this.baseUrl = "";
        return this;
    }

    public HttpUrlBuilder setAndroidID() {
        appendParam("android_id", getAndroidId());
        return this;
    }

    public HttpUrlBuilder setApiKey() {
        // The sign is a hash of package name, IMEI, OAID, Android ID, timestamp and a constant
        // suffix concatenated in that order; the receiving side must concatenate the same values
        // in the same order, and an unset timestamp contributes "".
        appendParam("sign", HashUtils.hash(MonetizeManager.getContext().getPackageName() + getImei() + MonetizeManager.getOaid() + getAndroidId() + this.timestamp + "YOUR_SIGN_SECRET"));
        return this;
    }

    public HttpUrlBuilder setAppVersion() {
        appendParam("app_version", LvlUtils.getAppVersionName(MonetizeManager.getContext()));
        return this;
    }

    public HttpUrlBuilder setBundleID() {
        appendParam("bundle", MonetizeManager.getContext().getPackageName());
        return this;
    }

    public HttpUrlBuilder setIMEI() {
        appendParam("imei", getImei());
        return this;
    }

    public HttpUrlBuilder setMedia() {
        appendParam("media", MonetizeManager.getInstance().getMedia());
        return this;
    }

    public HttpUrlBuilder setOAID() {
        appendParam("oaid", MonetizeManager.getOaid());
        return this;
    }

    public HttpUrlBuilder setOS() {
        appendParam("os", "android");
        return this;
    }

    public HttpUrlBuilder setSDKVersion() {
        appendParam("sdk_version", "1.0.7");
        return this;
    }

    public HttpUrlBuilder setStore() {
        appendParam("store", MonetizeManager.getInstance().getStore());
        return this;
    }

    /**
     * Milliseconds since the epoch as a decimal string, stored so setApiKey hashes exactly the
     * value sent as ts.
     */
    public HttpUrlBuilder setTimeStamp() {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(System.currentTimeMillis());
        this.timestamp = sb.toString();
        appendParam("ts", this.timestamp);
        return this;
    }
}
