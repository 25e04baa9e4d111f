/*
 * Drives a native ad that has no view of its own. requestBid asks BidManager for a bid sized by
 * the adapter's image size and keeps the ad and its price, and preload checks and accepts that
 * bid. registerViewForInteraction then wires the app's views for clicks and reports the
 * impression. The getters read texts and URLs straight from the bid's content, so they need a bid
 * first, and the listener must be set before preload and registration, which both call it.
 */
package com.ad.adcaffe.adview.native_ad;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeViewType;
import com.ad.adcaffe.adview.utils.AdCaffeWebViewClient;
import com.ad.adcaffe.download.AdClickHandler;
import com.ad.adcaffe.network.AdTracker;
import com.ad.adcaffe.network.BidManager;

import java.util.ArrayList;
import java.util.UUID;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.core.ads.PlacementInfo;

/**
 * A native ad: its texts and image URLs for the app's own layout, and the views that it makes
 * clickable.
 */
public class AdCaffeNativeAd implements AdCaffeAd {
    private final AdTracker mTracker;
    private final AdClickHandler mClickHandler;
    private final int strategyId;
    /**
     * The default image size is 380 x 200, and it is sent with the bid. setAdapter must run before
     * requestBid for another size to take effect.
     */
    private NativeAdAdapter adapter = new NativeAdAdapter(50, 50, 380, 200);
    private NativeAdManager.NativeAdListener listener;
    private Ad ad;
    private double price;
    private String mPlacementID = "";
    /**
     * Shared by view clicks and markup navigations, so only the first of any of them reports
     * onAdClick.
     */
    private int clickCount;

    public AdCaffeNativeAd(Context context, String waterfallId, AcbAdRequest adRequest, int strategyId) {
        this.strategyId = strategyId;
        mTracker = new AdTracker(context);
        mClickHandler = new AdClickHandler(context, mTracker, waterfallId, adRequest, strategyId);
    }

    public void requestBid(String placementID, final BidRequestListener bidListener) {
        mPlacementID = placementID;
        // Unlike the full screen views, the request carries the adapter's image size rather than
        // the screen size.
        PlacementInfo info = new PlacementInfo(placementID, adapter.getImageWidth(), adapter.getImageHeight(),
                AdCaffeViewType.NATIVE.ordinal(), strategyId);
        BidManager.getInstance().requestBid(info, this, bidListener, new BidManager.BidCallback() {
            @Override
            public void onBid(Ad bid) {
                ad = bid;
                price = bid.price;
            }
        });
    }

    public void preload() {
        // A null bid gives "Bid not attached"; a bid with a buyer type outside 1 to 3, such as 4,
        // gives "Load native ad fail".
        if (ad == null || ad.buyertype < 1 || ad.buyertype > 3) {
            listener.onFail(new Exception(ad == null ? "Bid not attached" : "Load native ad fail"));
            return;
        }
        // The nurls fire before the listener hears onAdLoaded.
        mTracker.reportNurls(ad);
        listener.onAdLoaded(this);
    }

    /**
     * Makes the clickable views (or the whole container when none are given) open the ad, lets
     * markup navigations count as clicks, and reports the impression.
     */
    public void registerViewForInteraction(View container, ImageView image, ImageView icon, WebView web,
                                           final ImageView progress, ArrayList<View> clickables) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post-increment compares the old count. The first tap sees 0, reports the
                // click and starts the download; later taps only raise the count.
                if (clickCount++ == 0) {
                    listener.onAdClick();
                    mClickHandler.handleDownloadClick(ad, null);
                }
            }
        };
        // With no clickable list, or an empty one, the whole container takes clicks. Otherwise
        // only the listed views do, and the container's own listener is left as it is.
        if (clickables == null || clickables.isEmpty()) {
            container.setOnClickListener(onClick);
        } else {
            for (View view : clickables) {
                view.setOnClickListener(onClick);
            }
        }
        // Markup navigations count as clicks too, and the click handler's answer decides whether
        // the WebView loads them.
        if (web != null) {
            web.setWebViewClient(new AdCaffeWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean first = clickCount++ == 0;
                    if (first) {
                        listener.onAdClick();
                    }
                    return mClickHandler.handleWebViewClick(ad, url, first);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The optional progress image is hidden once a page finishes loading.
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The impression is reported at registration, with a fresh random id and the placement id
        // of the bid.
        mTracker.reportUrlsFor(ad, UUID.randomUUID().toString(), mPlacementID);
        listener.onShow();
    }

    public void setAdapter(NativeAdAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(NativeAdManager.NativeAdListener listener) {
        this.listener = listener;
    }

    public double getPrice() {
        return price;
    }

    public Ad getAd() {
        return ad;
    }

    public String getAdTitle() {
        return ad.ad.title;
    }

    public String getDesc() {
        return ad.ad.description;
    }

    public String getCall_to_action() {
        return ad.ad.cta;
    }

    public String getIconUrl() {
        return ad.ad.icon;
    }

    public String getImageUrl() {
        // Returns null rather than failing when the bid carries no image URL list, or an empty
        // one. The other getters throw if the bid or its content is null.
        return ad.ad.urls == null || ad.ad.urls.isEmpty() ? null : ad.ad.urls.get(0);
    }
}
