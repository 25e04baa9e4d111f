/*
 * Takes the ad that the BannerView currently holds and puts it on screen, then reports tracking
 * and notifies the view's listener. showAd moves the banner into a container the caller supplies
 * and loads the first image URL with Picasso. showAdContent keeps the view where it is and
 * switches between a web view for markup ads and the image view for the rest. Both record the ad
 * in currentAd, which getCurrentAd returns. When no ad is held, or any step throws, the banner is
 * hidden and the listener gets onNoAdAvailable or onFail.
 */
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.network.NetworkConstants;
import com.ad.adcaffe.adview.utils.NetworkUtils;

import com.squareup.picasso.Picasso;

public class BannerController {
    private BannerView.BannerAdListener bannerListener;
    private BannerView bannerView;
    private Context context;
    private Ad currentAd;

    public BannerController(Context context, BannerView bannerView) {
        this.context = context;
        this.bannerView = bannerView;
        // The listener is read once here, so failure callbacks go to the listener the view had at
        // construction, while the success paths ask the view for its listener again at call time.
        bannerListener = bannerView.getBannerAdListener();
    }

    public Ad getCurrentAd() {
        return currentAd;
    }

    public void prepareAd(final String requestId, String upid) {

    }

    public void showAd(final String requestId, String upid, final ViewGroup rootView) {
        try {
            // Re-read on every call so that currentAd mirrors what the view holds now; a null
            // sends control to the no-ad branch.
            currentAd = bannerView.getAdDisplayed();
            if (currentAd != null) {
                bannerView.setVisibility(View.VISIBLE);
                // A View can have only one parent, and addView throws IllegalStateException if it
                // is still attached elsewhere, so it is detached first.
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                rootView.addView(bannerView);
                // Only the first URL is used; an empty list throws here, and the catch below turns
                // that into onFail. Picasso loads asynchronously, so tracking and onShow run
                // before the image has arrived.
                Picasso.with(context).load(currentAd.ad.urls.get(0)).into(bannerView.getImageView());


                bannerView.getTracker().reportUrlsFor(currentAd, requestId, upid);
                bannerView.getBannerAdListener().onShow(bannerView);
            } else {
                bannerView.setVisibility(View.GONE);
                Log.i(NetworkConstants.TAG, "BannerViewController showAd fail");
                bannerListener.onNoAdAvailable(bannerView);
            }
        } catch (Exception e) {
            bannerView.setVisibility(View.GONE);
            e.printStackTrace();
            Log.e(NetworkConstants.TAG, "display ad failed");
            bannerListener.onFail(e);
        }
    }

    public void showAdContent(String requestId, String upid) {
        try {
            currentAd = bannerView.getAdDisplayed();
            if (currentAd != null) {
                // isadm == 1 marks an ad that carries markup in adm and is rendered in the web
                // view; any other value takes the image path.
                if (currentAd.isadm == 1) {
                    bannerView.setVisibility(View.VISIBLE);
                    // Exactly one of the image view and the web view is left visible, so a banner
                    // reused for an ad of another kind does not keep showing the previous content.
                    bannerView.getImageView().setVisibility(View.GONE);
                    bannerView.getWebView().setVisibility(View.VISIBLE);
                    NetworkUtils.loadAdContent(bannerView.getWebView(), currentAd.adm);
                    bannerView.getTracker().reportUrlsFor(currentAd, requestId, upid);
                    bannerView.getBannerAdListener().onShow(bannerView);
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.getImageView().setVisibility(View.VISIBLE);
                    bannerView.getWebView().setVisibility(View.GONE);
                    Picasso.with(context).load(currentAd.ad.urls.get(0)).into(bannerView.getImageView());
                    bannerView.getTracker().reportUrlsFor(currentAd, requestId, upid);
                    bannerView.getBannerAdListener().onShow(bannerView);
                }
            } else {
                bannerView.setVisibility(View.GONE);
                Log.i(NetworkConstants.TAG, "BannerViewController showAd fail");
                bannerListener.onNoAdAvailable(bannerView);
            }
        } catch (Exception e) {
            bannerView.setVisibility(View.GONE);
            e.printStackTrace();
            Log.e(NetworkConstants.TAG, "display ad failed");
            bannerListener.onFail(e);
        }
    }
}
