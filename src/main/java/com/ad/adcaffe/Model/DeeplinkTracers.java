/*
 * URL lists tracked around an ad's deeplink: the app opening, the fallback URL, success and
 * failure.
 */
package com.ad.adcaffe.Model;

import java.util.ArrayList;

public class DeeplinkTracers {
    public ArrayList<String> open_url_app;
    public ArrayList<String> open_fallback_url;
    public ArrayList<String> dpl_success;
    public ArrayList<String> dpl_failed;
}
