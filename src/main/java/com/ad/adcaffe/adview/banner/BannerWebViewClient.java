/*
 * WebView client that keeps a banner view, its listener and that view's context, all captured at
 * construction. URL overriding always returns false, so the WebView loads every URL itself.
 */
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.webkit.WebView;

import com.ad.adcaffe.adview.utils.AdCaffeWebViewClient;

public class BannerWebViewClient extends AdCaffeWebViewClient {
    private final BannerView bannerView;
    private final BannerView.BannerAdListener listener;
    private final Context context;

    public BannerWebViewClient(BannerView bannerView, BannerView.BannerAdListener listener) {
        this.listener = listener;
        this.bannerView = bannerView;
        context = bannerView.getContext();
    }

    /**
     * Returning false leaves each navigation to the WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
