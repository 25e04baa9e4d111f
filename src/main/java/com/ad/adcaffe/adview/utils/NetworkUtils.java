/*
 * Tells whether a network connection is up, and loads ad markup into a WebView as HTML text.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.ad.adcaffe.network.NetworkConstants;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the ad markup; relative links resolve against the ad server. */
    public static void loadAdContent(WebView webView, String adm) {
        // Loaded as UTF-8 HTML with the ad server's host as the base URL, which also gives the
        // page that origin.
        webView.loadDataWithBaseURL(NetworkConstants.hostUrl, adm, "text/html", "utf-8", null);
    }
}
