package net.vallara.ads.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Views that show a native ad in a layout of the app's. A Config names the layout and the ids of
 * its slots: title and body (TextViews), action (a TextView, clickable), icon, main image
 * (primary) and ad choice (ViewGroups the ad's views are put in).
 */
public class ContainerView {

    /** The layout of a native ad and the ids of its slots (0 where the layout has none). */
    public static class Config {
        private final int layoutId;
        private int actionViewId;
        private int adChoiceViewId;
        private int bodyViewId;
        private int iconViewId;
        private int primaryViewId;
        private int titleViewId;

        public Config(int layoutId) {
            this.layoutId = layoutId;
        }

        public Config setActionViewId(int id) {
            actionViewId = id;
            return this;
        }

        public Config setAdChoiceViewId(int id) {
            adChoiceViewId = id;
            return this;
        }

        public Config setBodyViewId(int id) {
            bodyViewId = id;
            return this;
        }

        public Config setIconViewId(int id) {
            iconViewId = id;
            return this;
        }

        public Config setPrimaryViewId(int id) {
            primaryViewId = id;
            return this;
        }

        public Config setTitleViewId(int id) {
            titleViewId = id;
            return this;
        }
    }

    /** The layout of a Config, inflated, with a native ad bound by fillNativeAd. */
    public static class AcbNativeAdContainerView extends FrameLayout {
        private final View contentView;
        private final View titleView;
        private final View bodyView;
        private final View actionView;
        private final ViewGroup adChoiceView;
        private AcbNativeAdIconView adIconView;
        private AcbNativeAdPrimaryView adPrimaryView;
        private ImageView adDislikeView;
        private AcbNativeAd nativeAd;

        public AcbNativeAdContainerView(Context context, Config config) {
            super(context);
            contentView = LayoutInflater.from(context).inflate(config.layoutId, this, false);
            titleView = find(config.titleViewId);
            bodyView = find(config.bodyViewId);
            actionView = find(config.actionViewId);
            adChoiceView = (ViewGroup) find(config.adChoiceViewId);
            View iconSlot = find(config.iconViewId);
            if (iconSlot instanceof ViewGroup) {
                adIconView = new AcbNativeAdIconView(context);
                ((ViewGroup) iconSlot).addView(adIconView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            View primarySlot = find(config.primaryViewId);
            if (primarySlot instanceof ViewGroup) {
                adPrimaryView = new AcbNativeAdPrimaryView(context);
                ((ViewGroup) primarySlot).addView(adPrimaryView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        }

        private View find(int id) {
            return id == 0 ? null : contentView.findViewById(id);
        }

        /**
         * Binds the ad: its texts, icon and image go into the slots, the title, body, icon, image
         * and action become clickable, and the view the ad makes of the content is added.
         */
        public void fillNativeAd(AcbNativeAd ad) {
            if (nativeAd != null) {
                nativeAd.unbindContainerView(this);
            }
            nativeAd = ad;
            removeAllViews();
            if (!ad.useCustomContainerView(this)) {
                ad.onBindContainerView(this);
            }
            List<View> clickableViews = new ArrayList<>();
            for (View view : new View[]{titleView, bodyView, actionView, adIconView, adPrimaryView}) {
                if (view != null) {
                    clickableViews.add(view);
                }
            }
            ad.registerViewsForInteraction(contentView, clickableViews);
            View adView = ad.createAdView(this, getContext(), contentView);
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            addView(adView);
        }

        public View getTitleView() {
            return titleView;
        }

        public View getBodyView() {
            return bodyView;
        }

        public View getActionView() {
            return actionView;
        }

        public ViewGroup getAdChoiceView() {
            return adChoiceView;
        }

        public AcbNativeAdIconView getAdIconView() {
            return adIconView;
        }

        public AcbNativeAdPrimaryView getAdPrimaryView() {
            return adPrimaryView;
        }

        /** An image view for a vendor's dislike button, in the ad choice slot; null without one. */
        public ImageView getAdDislikeView() {
            if (adDislikeView == null && adChoiceView != null) {
                adDislikeView = new ImageView(getContext());
                adDislikeView.setVisibility(GONE);
                adChoiceView.addView(adDislikeView);
            }
            return adDislikeView;
        }
    }

    /** The ad's main image (or a vendor's video or HTML view put in its place). */
    public static class AcbNativeAdPrimaryView extends FrameLayout {
        private final ImageView normalImageView;
        private WebView webView;
        private ImageView progressBar;

        public AcbNativeAdPrimaryView(Context context) {
            super(context);
            normalImageView = new ImageView(context);
            addView(normalImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        public ImageView getNormalImageView() {
            return normalImageView;
        }

        /** Puts a vendor's view in place of the image. */
        public void addContentView(View view) {
            removeAllViews();
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        public void loadImage(Context context, String url) {
            loadInto(context, url, normalImageView);
        }

        public void loadHtml(Context context, String html) {
            addContentView(getWebView());
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        public WebView getWebView() {
            if (webView == null) {
                webView = new WebView(getContext());
            }
            return webView;
        }

        /** A spinner image a vendor may show while its content loads. */
        public ImageView getProgressBar() {
            if (progressBar == null) {
                progressBar = new ImageView(getContext());
                progressBar.setVisibility(GONE);
                addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            }
            return progressBar;
        }
    }

    /** The ad's icon. */
    public static class AcbNativeAdIconView extends FrameLayout {
        private final ImageView imageView;

        public AcbNativeAdIconView(Context context) {
            super(context);
            imageView = new ImageView(context);
            addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void loadImage(Context context, String url) {
            loadInto(context, url, imageView);
        }
    }

    static void loadInto(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(imageView);
        }
    }
}
