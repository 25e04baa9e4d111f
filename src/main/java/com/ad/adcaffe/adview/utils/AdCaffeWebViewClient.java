package com.ad.adcaffe.adview.utils;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.adcaffe.network.NetworkConstants;

/**
 * Web view client of the ad views: an SSL error is logged and the page is not loaded.
 */
public class AdCaffeWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.i(NetworkConstants.TAG, "ssl error");
    }
}
