/*
 * Static, mutable endpoint URLs and the log tag shared across the network package; setHostUrl
 * rebases two endpoints on one host.
 */
package com.ad.adcaffe.network;

public class NetworkConstants {
    public static  String OFFLINE_AD_URL = "http://search.promo-net.example/offlinead/v2/request";
    public static  String SHOW_EVENT_URL = "http://search.promo-net.example/offline/event/v1/showreq";

    public static  String hostUrl = "";

   public static String TAG = "PromoNet";

    public static int code;
    public static String BUG_REPORT_URL = "http://monitor.promo-net.example/bugtracer/bug/record";

    /** Points the ad server's endpoints at the given base URL. */
    public static void setHostUrl(String url) {
        hostUrl = url;
        // BUG_REPORT_URL keeps its default. The base is joined directly, so base X gives
        // X/offlinead/v2/request.
        OFFLINE_AD_URL = url + "/offlinead/v2/request";
        SHOW_EVENT_URL = url + "/offline/event/v1/showreq";
    }
}
