/*
 * Follows a click URL's redirect chain inside a WebView that is never attached to a window, with
 * JavaScript on so script-driven hops also run. Create the loader, then call loadUrl. The
 * WebViewClient it installs lets http and https hops load in place and hands Play Store and
 * other-scheme links to outside apps via VIEW intents. On a main-frame HTTP error it calls
 * RedirectCallback and blocks all later navigation. An optional 20-second timeout posts to this
 * loader's handler until cancelTimeout clears it.
 */
package com.ad.adcaffe.network;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;

import net.vallara.ads.R;

public class RedirectLoader {
    private AdTracker tracker;

    private Context appContext;
    private WebView webView;
    private RedirectCallback callback;
    boolean redirectAllowed = true;
    private final InterstitialActivity.RedirectTimeoutHandler handler = new InterstitialActivity.RedirectTimeoutHandler();
    /**
     * Counts the http and https hops that shouldOverrideUrlLoading lets through; loadUrl resets it
     * to zero.
     */
    private int redirectCount = 0;
    private Ad ad;

    @SuppressLint("SetJavaScriptEnabled")
    public RedirectLoader(Context context, AdTracker adTracker, Ad ad, RedirectCallback callback) {
        // Starting activities from the application context needs FLAG_ACTIVITY_NEW_TASK, set on
        // the intents below. Mixed content is allowed on Lollipop and later so an https page can
        // hop to http.
        this.appContext = context.getApplicationContext();
        this.tracker = adTracker;
        this.callback = callback;
        this.ad = ad;
        webView = new WebView(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        Log.i(NetworkConstants.TAG, "UA: " + webView.getSettings().getUserAgentString());
    }

    public void cancelTimeout() {
        // A null token removes every pending runnable and message on this handler, so both the
        // 20-second runnable and any message it queued are dropped.
        handler.removeCallbacksAndMessages(null);
    }

    public void loadUrl(final String url, boolean enableTimeout, String placementID) {
        this.redirectCount = 0;
        if (enableTimeout) {
            // After 20000 ms this sends a message with what=0 to the same handler, unless
            // cancelTimeout runs first.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    Message message = new Message();
                    message.what = 0;
                    RedirectLoader.this.handler.sendMessage(message);
                }
            }, 20000);
        }

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(NetworkConstants.TAG, url);
                // Once a main-frame HTTP error clears redirectAllowed, every later navigation is
                // blocked for this instance, because loadUrl does not reset it.
                if(!redirectAllowed) {
                    return true;
                }
                // Play Store links are https, so this test must come before the scheme test.
                // Returning true keeps the WebView from loading the store page itself.
                if (url.contains("play.google.com/store/")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    return true;
                } else if (!url.contains("http://") && !url.contains("https://")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i(NetworkConstants.TAG, "No app can handle " + url);
                    }
                    return true;
                } else {
                    // Returning false lets the WebView load the hop itself.
                    redirectCount++;
                    return false;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Favicon requests get a local response with no data stream instead of a network
                // fetch.
                if(url.endsWith("/favicon.ico")) {
                    return new WebResourceResponse("drawable://" + R.drawable.close_button, null, null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(NetworkConstants.TAG, "Redirect onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(NetworkConstants.TAG, "Redirect onPageFinished: " + url);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.i(NetworkConstants.TAG, "" + errorResponse.getStatusCode());
                // Only main-frame errors count, so a failing image or script does not stop the
                // chain. The callback runs before navigation is blocked.
                if (request.isForMainFrame()) {
                    RedirectLoader.this.callback.onRedirectError();
                    redirectAllowed = false;
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(NetworkConstants.TAG, errorCode + " " +description + " " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.i(NetworkConstants.TAG, "ssl error");
            }
        });
        if(webView == null ) {
            webView = new WebView(appContext);
        }
        webView.loadUrl(url);

    }

    public void stopLoading() {
        // Stops the current load only; the timeout stays armed until cancelTimeout is called.
        if (this.webView != null) {
            this.webView.stopLoading();
        }
        Log.i(NetworkConstants.TAG, "Redirect: Stop webview loading");
    }

    public interface RedirectCallback {
        public void onRedirectError();
    }
}
