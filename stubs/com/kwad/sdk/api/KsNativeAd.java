/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): a native app ad. Its texts name the
 * requested placement; a tap on a registered view is a click, and a click on this app ad starts
 * its download (after the host's download dialog, when the host handles that).
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class KsNativeAd {
    /** The SDK's number of single-image material (1 is video). */
    public static final int MATERIAL_SINGLE_IMAGE = 2;
    private final long posId;
    private KsAppDownloadListener downloadListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }

    KsNativeAd(long posId) {
        this.posId = posId;
    }

    public void setDownloadListener(KsAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public String getAppName() {
        return "App " + posId;
    }

    public int getMaterialType() {
        return MATERIAL_SINGLE_IMAGE;
    }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return TimedCreative.create(context, KsAdSDK.adText("Kuaishou native video", posId, config == null || config.soundEnable),
                null, 0, new TimedCreative.Listener() {});
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                listener.onAdClicked(v, this);
                if (!listener.handleDownloadDialog((dialog, which) -> startDownload())) {
                    startDownload();
                }
            });
        }
        StandInAds.whenShown(container, () -> listener.onAdShow(this));
    }

    private void startDownload() {
        if (downloadListener != null) {
            downloadListener.onDownloadStarted();
        }
    }

    public Bitmap getSdkLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public String getAdDescription() {
        return KsAdSDK.adText("Kuaishou native ad", posId, true);
    }

    public String getAppIconUrl() {
        return null;
    }

    public List<KsImage> getImageList() {
        return Collections.emptyList();
    }

    public String getActionDescription() {
        return "Download " + getAppName();
    }

    public String getAdSource() {
        return "Kuaishou";
    }
}
