/*
 * Stand-in for the GDT ad SDK (com.qq.e): the self-rendered ad the loader delivers,
 * built from the placement and its index. Bound to a container it reports exposure once on
 * screen and click when one of its clickable views is tapped; a video ad plays in its MediaView
 * for StandInAds.VIDEO_MS.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

import adstandin.StandInAds;

class UnifiedADData implements NativeUnifiedADData {
    private final String placementId;
    private final int index;
    private final int patternType;
    private NativeADEventListener eventListener;
    private boolean destroyed;

    UnifiedADData(String placementId, int index, boolean video) {
        this.placementId = placementId;
        this.index = index;
        this.patternType = video ? 2 : 1;
    }

    @Override
    public int getAdPatternType() {
        return patternType;
    }

    @Override
    public void preloadVideo(final VideoPreloadListener listener) {
        StandInAds.post(() -> {
            if (destroyed) {
                listener.onVideoCacheFailed(1, "ad destroyed");
            } else {
                listener.onVideoCached();
            }
        });
    }

    @Override
    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        eventListener = null;
    }

    /**
     * Ignores context and logoParams, whereas the SDK also places its ad logo in the container at
     * the position logoParams gives.
     */
    @Override
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        List<View> views = clickableViews != null ? clickableViews : Collections.singletonList(container);
        for (View view : views) {
            view.setOnClickListener(v -> { if (eventListener != null) eventListener.onADClicked(); });
        }
        StandInAds.whenShown(container, () -> { if (eventListener != null) eventListener.onADExposed(); });
    }

    /**
     * Ignores option, which the SDK reads for settings such as muted autoplay.
     */
    @Override
    public void bindMediaView(MediaView mediaView, VideoOption option, final NativeADMediaListener listener) {
        if (mediaView == null || patternType != 2) {
            return;
        }
        mediaView.removeAllViews();
        TextView video = new TextView(mediaView.getContext());
        video.setText("video: " + getTitle());
        mediaView.addView(video);
        listener.onVideoInit();
        listener.onVideoReady();
        listener.onVideoStart();
        StandInAds.postDelayed(() -> { if (!destroyed) listener.onVideoCompleted(); }, StandInAds.VIDEO_MS);
    }

    /**
     * Always empty in this stub, whereas the SDK returns the ad's image URL.
     */
    @Override
    public String getImgUrl() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return "GDT ad " + placementId + " #" + index;
    }

    @Override
    public String getDesc() {
        return (patternType == 2 ? "Video" : "Image") + " ad for placement " + placementId;
    }

    /**
     * Fixed at false here, so no ad counts as an app download, whereas the SDK reports this for
     * each ad.
     */
    @Override
    public boolean isAppAd() {
        return false;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public int getProgress() {
        return 0;
    }
}
