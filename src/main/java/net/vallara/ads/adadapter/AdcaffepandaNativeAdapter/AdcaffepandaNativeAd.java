/*
 * Presents a native ad from the ad SDK through the framework's native ad API. The text and image
 * getters read straight from the wrapped ad. The bind methods fill the framework's icon and
 * primary container views and keep the image, web and progress views they create.
 * registerViewsForInteraction passes those kept views back to the SDK, so the binds must run first
 * or the views arrive as null. Click and show events reach the framework through the listener that
 * the constructor installs.
 */
package net.vallara.ads.adadapter.AdcaffepandaNativeAdapter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class AdcaffepandaNativeAd extends AcbNativeAd {
    private static final String TAG = "AcbAdcaffepandaNativeAd";

    private AdCaffeNativeAd nativeAd;
    /**
     * These views stay null until the bind methods run. Depending on the creative, either webView
     * and progressBar are set or normalImageView is set, never both.
     */
    private WebView webView;
    private ImageView normalImageView;
    private ImageView iconImageView;
    private ImageView progressBar;

    /**
     * Only click and show are reported. The load and failure callbacks do nothing because the
     * adapter builds this wrapper after loading succeeds.
     */
    private NativeAdManager.NativeAdListener nativeAdListener = new NativeAdManager.NativeAdListener() {
        @Override
        public void onNoAdAvailable() {

        }

        @Override
        public void onAdClick() {
            AdcaffepandaNativeAd.this.onAdClicked();
        }

        @Override
        public void onShow() {
            onAdDisplayed();
        }

        @Override
        public void onFail(Exception error) {

        }

        @Override
        public void onAdLoaded(AdCaffeNativeAd ad) {
        }
    };

    public AdcaffepandaNativeAd(AcbAdRequest request, AdCaffeNativeAd nativeAd) {
        super(request);

        this.nativeAd = nativeAd;
        nativeAd.setListener(nativeAdListener);
    }

    /**
     * No package name is supplied, and getSubtitle returns an empty string instead of null.
     */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getBody() {
        return nativeAd.getDesc();

    }

    @Override
    public String getCallToAction() {
        return nativeAd.getCall_to_action();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImageUrl();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getTitle() {
        return  nativeAd.getAdTitle();
    }

    public boolean isClickable() {
        return true;
    }

    @Override
    protected void bindIconView(Context context, AcbNativeAdIconView containerView) {
        // Loads the icon from the ad's icon URL and keeps the container's ImageView for later
        // registration.
        containerView.loadImage(context, getIconUrl());
        iconImageView = containerView.getImageView();
    }

    @Override
    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView containerView) {
        // A null Ad, or any isadm value other than 1, falls through to loading the plain image
        // URL.
        Ad ad = nativeAd.getAd();
        // isadm == 1 means the creative is markup shown in a web view
        if (ad != null && 1 == ad.isadm) {
            containerView.loadHtml(context, ad.getAdm());
            webView = containerView.getWebView();
            progressBar = containerView.getProgressBar();
        } else {
            containerView.loadImage(context, getImageUrl());
            normalImageView = containerView.getNormalImageView();
        }
    }

    @Override
    protected void registerViewsForInteraction(View container, List<View> clickableViews) {
        // The raw cast requires clickableViews to really be an ArrayList; any other List throws
        // ClassCastException. Views that were never bound are passed as null.
        nativeAd.registerViewForInteraction(container, normalImageView, iconImageView, webView ,progressBar, (ArrayList) clickableViews);
    }

    @Override
    protected boolean useCustomContainerView(AcbNativeAdContainerView containerView) {
        return false;
    }

    @Override
    public void unregisterViews() {
    }

}
