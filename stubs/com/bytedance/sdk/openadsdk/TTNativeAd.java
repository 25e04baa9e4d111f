/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a self-drawn native ad. Its texts
 * name the requested code id; a tap on a click view or a creative view is reported as such, and
 * the first time the ad's container is on screen counts as shown.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTNativeAd {
    /** Image modes as the SDK numbers them. */
    public static final int IMAGE_MODE_LARGE = 3;
    final String codeId;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(String codeId) {
        this.codeId = codeId;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity, new DislikeInfo(codeId));
    }

    public String getTitle() {
        return "Pangle ad " + codeId;
    }

    public String getDescription() {
        return TTAdSdk.adText("Pangle native ad", codeId);
    }

    public String getButtonText() {
        return "Open";
    }

    public TTImage getIcon() {
        return null;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        StandInAds.whenShown(container, () -> listener.onAdShow(this));
    }
}
