/*
 * Adapts one unified native ad data object from the SDK to the base native ad type, exposing its
 * texts and image URLs, building the view tree the SDK needs and tying its lifetime to activity
 * events. The constructor forwards SDK exposure and click events to the base class and registers
 * lifecycle callbacks that resume or destroy the data for registered activities.
 * registerViewsForInteraction stores the clickable views, bindPrimaryView creates a MediaView for
 * video-pattern ads, and createAdView wraps the layout in a NativeAdContainer and binds both.
 * doRelease removes the registrations and destroys the data.
 */
package net.vallara.ads.adadapter.GdtNativeAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.nativeads.NativeAdManager;

public class GdtNativeAd extends AcbNativeAd {

    public static final String EMPTY_STRING = "";

    /**
     * Becomes null in doRelease; each method that reads it checks for null first, so calls after
     * release return defaults instead of reaching the SDK.
     */
    private NativeUnifiedADData nativeAdData;

    /**
     * 是否默认静音自动播放
     */
    private boolean autoPlayMuted = true;

    // 自动播放策略：优先
    public static final int AUTO_PLAY_POLICY_FIRST = 0;
    // 自动播放策略：其次
    public static final int AUTO_PLAY_POLICY_SECOND = 1;

    /**
     * Filled by registerViewsForInteraction and passed to bindAdToView in createAdView; it is
     * still null if createAdView runs first.
     */
    private List<View> clickableViews;
    /**
     * Created in bindPrimaryView for pattern type 2 and bound in createAdView; cleared on release
     * or when a registered activity is destroyed.
     */
    private MediaView mediaView;

    /**
     * Passed to bindMediaView to receive video playback events; none of its callbacks changes any
     * state here.
     */
    private NativeADMediaListener mediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {

        }

        @Override
        public void onVideoLoading() {

        }

        @Override
        public void onVideoReady() {

        }

        @Override
        public void onVideoLoaded(int videoDuration) {

        }

        @Override
        public void onVideoStart() {

        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoResume() {

        }

        @Override
        public void onVideoStop() {

        }

        @Override
        public void onVideoCompleted() {

        }

        @Override
        public void onVideoError(AdError error) {

        }

        @Override
        public void onVideoClicked() {

        }
    };

    public GdtNativeAd(AcbAdRequest adRequest, NativeUnifiedADData nativeUnifiedADData) {
        super(adRequest);
        // The videoStartMuted config, default true, sets the muted flag of every VideoOption built
        // later.
        autoPlayMuted = AcbConfig.optBoolean(adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});
        nativeAdData = nativeUnifiedADData;
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AcbLog.debug("testOnShow:", "onShow");
                onAdDisplayed();
            }

            @Override
            public void onADClicked() {
                AcbLog.debug("", "");
                onAdClicked();
            }

            @Override
            public void onADError(AdError adError) {
            }

            @Override
            public void onADStatusChanged() {

            }
        });
        // This registration is paired with the unregistration in doRelease; until release, the
        // application holds this ad through the callbacks.
        AdsContext.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Matching is by the activity's class name against NativeAdManager's registry, so any
            // instance of a registered activity class triggers the resume; an exception from
            // resume is caught and only logged.
            if (NativeAdManager.getInstance().isRegistered(activity.getComponentName().getClassName())) {
                try {
                    if (null != nativeAdData) {
                        nativeAdData.resume();
                    } else {
                        Log.d("", "NativeUnifiedADData is already released.");
                    }
                } catch (Exception e) {
                    Log.d("", "Failed to resume nativeUnifiedADData.");
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroys the SDK data for a registered activity class; the field itself is cleared
            // only in doRelease.
            if (NativeAdManager.getInstance().isRegistered(activity.getComponentName().getClassName())) {
                if (null != nativeAdData) {
                    nativeAdData.destroy();
                }

                if (null != mediaView) {
                    mediaView = null;
                }
            }
        }
    };

    @Override
    public View createAdView(AcbNativeAdContainerView containerView, Context context, View convertView) {
        // useCustomContainerView returns false in this class, so the wrapping path below is the
        // one taken.
        if (useCustomContainerView(containerView)) {
            return super.createAdView(containerView, context, convertView);
        }
        // 将广告视图包进NativeAdContainer
        NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
        // 沿用convertView的布局尺寸
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // convertView must not be null, since its layout params are read directly. Example:
        // without params it is added as WRAP_CONTENT by WRAP_CONTENT; with params of 300 by 250
        // the container child gets 300 by 250.
        int width = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width;
        int height = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height;
        nativeAdContainer.addView(convertView, width, height);

        if (null != nativeAdData) {
            nativeAdData.bindAdToView(context, nativeAdContainer, null, clickableViews);
            // Video binding needs both a primary view and pattern type 2. It uses the mediaView
            // that bindPrimaryView created, with options from buildVideoOption(false,
            // AUTO_PLAY_POLICY_SECOND), which means policy 1 with the configured muting.
            if (null != containerView.getAdPrimaryView() && nativeAdData.getAdPatternType() == 2) {
                nativeAdData.bindMediaView(mediaView, buildVideoOption(false, AUTO_PLAY_POLICY_SECOND), mediaListener);
            }
        }
        return nativeAdContainer;
    }

    @Nullable
    public VideoOption buildVideoOption(boolean videoViewIsNull, int autoPlayPolicy) {
        VideoOption videoOption = null;

        if (!videoViewIsNull) {
            VideoOption.Builder builder = new VideoOption.Builder();

            if (autoPlayPolicy == AUTO_PLAY_POLICY_FIRST) {
                builder.setAutoPlayPolicy(0);
            } else if (autoPlayPolicy == AUTO_PLAY_POLICY_SECOND) {
                builder.setAutoPlayPolicy(1);
            }

            builder.setAutoPlayMuted(autoPlayMuted);

            videoOption = builder.build();
        }
        return videoOption;
    }

    @Override
    public String getImageUrl() {
        // These getters return the empty string once the data is released; the subtitle is always
        // empty and the package name is always null.
        return (null == nativeAdData) ? EMPTY_STRING : nativeAdData.getImgUrl();
    }

    @Override
    public String getIconUrl() {
        return (null == nativeAdData) ? EMPTY_STRING : nativeAdData.getIconUrl();
    }

    @Override
    public String getSubtitle() {
        return EMPTY_STRING;
    }

    @Override
    public String getTitle() {
        return (null == nativeAdData) ? EMPTY_STRING : nativeAdData.getTitle();
    }

    @Override
    public String getBody() {
        return (null == nativeAdData) ? EMPTY_STRING : nativeAdData.getDesc();
    }

    @Override
    public String getCallToAction() {
        // Released data yields an ellipsis and non-app ads an empty string; app ads map their
        // download status to a label.
        if (null == nativeAdData) {
            return "……";
        }

        if (!nativeAdData.isAppAd()) {
            return EMPTY_STRING;
        }

        int appStatus = nativeAdData.getAppStatus();

        switch (appStatus) {
            case 0:
                return "";
            case 2:
            case 1:
                return EMPTY_STRING;
            // Example: progress 37 gives "37%", while 0 or a negative value gives an empty string.
            case 4:
                // 下载进度
                int progress = nativeAdData.getProgress();
                String progressStatus = "%";
                return (progress > 0 ? "" + nativeAdData.getProgress() + progressStatus : "");
            case 8:
                return EMPTY_STRING;
            // Status 16 is the only case that returns a non-empty fixed label, a retry prompt.
            case 16:
                return "下载失败,点击重试";
            default:
                return EMPTY_STRING;
        }
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public void unregisterViews() {

    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Unregisters the lifecycle callbacks and clears the SDK event listener before destroying
        // the data. All of it is skipped when the data is already null, so a repeated release
        // makes no SDK calls.
        if (null != nativeAdData) {
            AdsContext.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            nativeAdData.setNativeAdEventListener(null);
            nativeAdData.destroy();
            nativeAdData = null;
        }
        if (null != mediaView) {
            mediaView = null;
        }
    }

    @Override
    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView adPrimaryView) {
        // Pattern type 2 gets a fresh MediaView inside the primary view, which createAdView later
        // binds the video into; other ads use the base image binding with the image stretched by
        // FIT_XY.
        if (nativeAdData != null && nativeAdData.getAdPatternType() == 2) {
            mediaView = new MediaView(context);
            adPrimaryView.addContentView(mediaView);
        } else {
            super.bindPrimaryView(context, adPrimaryView);
            ImageView primaryImageView = adPrimaryView.getNormalImageView();
            if (primaryImageView != null) {
                primaryImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    protected boolean useCustomContainerView(AcbNativeAdContainerView containerView) {
        return false;
    }

    @Override
    protected void unbindContainerView(AcbNativeAdContainerView containerView) {
        super.unbindContainerView(containerView);
    }

    @Override
    protected void registerViewsForInteraction(View convertView, List<View> clickableViews) {
        // After release the views are not stored, and a later createAdView has no data to bind
        // anyway.
        if (null == nativeAdData) {
            return;
        }
        this.clickableViews = clickableViews;
    }

}
