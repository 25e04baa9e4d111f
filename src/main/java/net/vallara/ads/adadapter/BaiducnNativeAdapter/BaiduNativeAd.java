/*
 * Wraps one Baidu SDK NativeResponse as the framework's native ad. The text, image, package and
 * icon getters read straight from the response, and the call-to-action picks one of two fixed
 * labels by whether the response needs an app download. Registering views gives every clickable
 * view one shared click listener and also registers it with the SDK, so SDK exposure callbacks
 * become display reports. Binding a container fills its ad-choice slot with the SDK's logo image.
 */
package net.vallara.ads.adadapter.BaiducnNativeAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.NativeResponse;

import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.etl.AcbLog;

public class BaiduNativeAd extends AcbNativeAd {
    /**
     * Returned as the call-to-action when the response needs no app download; downloadLabel is
     * returned otherwise.
     */
    private static final String viewLabel = "查看";
    private static final String downloadLabel = "下载";

    /**
     * Set once by the constructor; every getter and all click and exposure wiring read from it.
     */
    private NativeResponse response;

    public BaiduNativeAd(AcbAdRequest request, @NonNull NativeResponse response) {
        super(request);
        this.response = response;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return response.getTitle();
    }

    @Override
    public String getBody() {
        return response.getDesc();
    }

    @Override
    public String getImageUrl() {
        return response.getImageUrl();
    }

    @Override
    public String getCallToAction() {
        return response.isNeedDownloadApp() ? downloadLabel : viewLabel;
    }

    @Override
    public String getPackageName() {
        return response.getAppPackage();
    }

    @Override
    public String getIconUrl() {
        return response.getIconUrl();
    }

    @Override
    protected void registerViewsForInteraction(View view, List<View> clickableViews) {
        // One listener instance serves all clickable views, and it passes the tapped view to the
        // SDK before reporting the click.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.handleClick(v);
                reportClick();
            }
        };

        for (View child : clickableViews) {
            child.setOnClickListener(onClickListener);
            // Registration happens once per view, so with three clickable views the SDK holds
            // three listeners, and reportExposure runs for each onADExposed call it makes.
            response.registerViewForInteraction(child, new NativeResponse.AdInteractionListener() {
                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdUnionClick() {
                }

                @Override
                public void onADExposed() {
                    reportExposure();
                }

                @Override
                public void onADExposureFailed(int reason) {

                }

                @Override
                public void onADStatusChanged() {

                }
            });
        }
    }

    @Override
    protected boolean useCustomContainerView(final AcbNativeAdContainerView containerView) {
        return false;
    }

    @Override
    protected void onBindContainerView(AcbNativeAdContainerView containerView) {
        super.onBindContainerView(containerView);

        // The slot is optional; if the container has none, no logo is added.
        final ViewGroup adChoiceView = containerView.getAdChoiceView();
        if (adChoiceView != null) {
            // Clearing first keeps the slot at a single logo view when the same container is bound
            // again.
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            AcbNativeAdIconView adIconView = new AcbNativeAdIconView(containerView.getContext());
            adIconView.loadImage(containerView.getContext(), response.getBaiduLogoUrl());
            adChoiceView.addView(adIconView);
        }
    }

    @Override
    public void unregisterViews() {

    }

    /**
     * Logs, then turns an SDK click into the base class's click notification.
     */
    protected void reportClick() {
        AcbLog.debug("testOnShow:", "onAdClick");
        this.onAdClicked();
    }

    /**
     * Logs, then turns an SDK exposure into the base class's display notification.
     */
    protected void reportExposure() {
        AcbLog.debug("testOnShow:", "onShow");
        this.onAdDisplayed();
    }
}
