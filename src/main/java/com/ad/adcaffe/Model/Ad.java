/*
 * Holds one bid's ad: either markup or image content, the price and buyer, and the URL lists that
 * the tracker fires on events such as win, impression, click, deeplink and video.
 */
package com.ad.adcaffe.Model;

import java.util.ArrayList;

/**
 * One ad of the ad server's bid reply, parsed with gson.
 */
public class Ad {
    public Content ad;
    /**
     * The views render adm in a WebView when this is 1, and otherwise load the first entry of
     * ad.urls as an image.
     */
    public int isadm;
    public String adm;
    public int admtype;
    public double price;
    /**
     * preload accepts only buyer types 1 to 3.
     */
    public int buyertype;
    public int buyerid;
    public int ctatype;
    public boolean redirect;
    public ArrayList<String> nurls;
    public ArrayList<String> imptrackers;
    public ArrayList<String> clicktrackers;
    public DeeplinkTracers deeplinktracers;
    public VideoTracers videotracers;

    public String getAdm() {
        return adm;
    }

    public static class Content {
        public ArrayList<String> urls;
        public String deeplink;
        public String ctaurl;
        public String description;
        public String appname;
        public String title;
        public String icon;
        public String cta;
    }
}
