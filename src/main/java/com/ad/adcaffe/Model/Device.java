/*
 * Snapshots device and network identifiers at construction. Advertising ids, user agent and Wi-Fi
 * values come from static fields of AdCaffeManager, and screen size comes from its context-bound
 * instance. OS version, maker and model come from Build, and language from the default locale.
 * Connection type, carrier, IP and device type come from AdUtils.
 */
package com.ad.adcaffe.Model;

import android.content.Context;
import android.os.Build;

import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.network.AdCaffeManager;

import java.util.Locale;

import net.vallara.client.DeviceIds;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.etl.AdsContext;

class Device {
    public String ifa;
    public int ifatype;
    public String adid;
    public String os;
    public String osv;
    public String language;
    public int dnt;
    public String make;
    public String model;
    public String ua;
    public int w;
    public int h;
    public Integer pxratio;
    public int connectiontype;
    public String ip;
    public String carrier;
    public String sdkversion;
    public int devicetype;
    public String mac;
    public String ssid;
    public String wifi_mac;
    public String oaid;


    public Device() {
        final Context context = AdsContext.getContext();

        // These static values are read as they stand at this moment, so anything AdCaffeManager
        // fills in later does not reach this request.
        ifa = AdCaffeManager.mGaid;
        ifatype = AdCaffeManager.ifatype;
        adid = AdCaffeManager.mAdid;
        oaid = DeviceIds.getInstance().getOaid();

        os = "android";
        osv = Build.VERSION.RELEASE;
        // getLanguage gives only the language code, for example "en", with no region part.
        language = Locale.getDefault().getLanguage();
        dnt = 0;
        make = Build.MANUFACTURER;
        model = Build.MODEL;
        ua = AdCaffeManager.mUserAgent;
        w = AdCaffeManager.getInstance(context).getScreenWidth();
        h = AdCaffeManager.getInstance(context).getScreenHeight();
        // pxratio is a boxed Integer so that it can be left null rather than 0.
        pxratio = null;
        connectiontype = AdUtils.getNetworkType(context);
        carrier = AdUtils.getCarrierName(context);
        ip = AdUtils.getIPAddress(true);
        sdkversion = EtlParamsUtils.sdkVersion;
        devicetype = AdUtils.getDeviceType(context);

        mac = AdCaffeManager.macAddress;
        ssid = AdCaffeManager.ssid;
        wifi_mac = AdCaffeManager.wifiMac;

    }
}
