package net.vallara.ads.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * A native ad: texts and image urls that the app lays out in an AcbNativeAdContainerView
 * (ContainerView.AcbNativeAdContainerView.fillNativeAd binds it), or, for self-rendered ads such
 * as banners, a view of its own from createAdView(Context). The hooks let a vendor bind its SDK.
 */
public class AcbNativeAd extends AcbAd {

    public AcbNativeAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    public String getTitle() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public String getPackageName() {
        return "";
    }

    /** The ad's own view, for ads that render themselves; null for the others. */
    public View createAdView(Context context) {
        return null;
    }

    /** The view to add for the bound content view; vendors may wrap it. */
    public View createAdView(AcbNativeAdContainerView containerView, Context context, View convertView) {
        return convertView;
    }

    /** True when the ad fills the container itself instead of the default binding. */
    protected boolean useCustomContainerView(AcbNativeAdContainerView containerView) {
        return false;
    }

    /** Fills the container's texts, icon and primary view; overrides call super. */
    protected void onBindContainerView(AcbNativeAdContainerView containerView) {
        setText(containerView.getTitleView(), getTitle());
        setText(containerView.getBodyView(), getBody());
        setText(containerView.getActionView(), getCallToAction());
        if (containerView.getAdIconView() != null) {
            bindIconView(containerView.getContext(), containerView.getAdIconView());
        }
        if (containerView.getAdPrimaryView() != null) {
            bindPrimaryView(containerView.getContext(), containerView.getAdPrimaryView());
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    protected void bindIconView(Context context, AcbNativeAdIconView iconView) {
        iconView.loadImage(context, getIconUrl());
    }

    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        primaryView.loadImage(context, getImageUrl());
    }

    /** Makes the clickable views report clicks; vendors hand them to their SDK instead. */
    protected void registerViewsForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
        }
    }

    protected void unbindContainerView(AcbNativeAdContainerView containerView) {
    }

    public void unregisterViews() {
    }

    /** Fetches images or videos ahead of showing. */
    public void prefetchResources() {
    }
}
