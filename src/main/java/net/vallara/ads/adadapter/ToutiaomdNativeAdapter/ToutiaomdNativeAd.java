/*
 * Wraps one loaded TTNativeAd as an AcbNativeAd, mapping its title, description, icon, image and
 * action text to the base class getters and relaying clicks and impressions through onAdClicked
 * and onAdDisplayed. bindPrimaryView chooses between two paths. For image mode 5 it inflates an
 * express layout, asks the SDK to render, and places the rendered view only when onRenderSuccess
 * arrives. Otherwise it lets the base class fill the primary view and only listens for clicks and
 * shows. registerViewsForInteraction hands the container to the SDK for click tracking, and
 * doRelease drops the ad reference, after which the null-checking getters return empty or default
 * values.
 */
package net.vallara.ads.adadapter.ToutiaomdNativeAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbLog;
import net.vallara.common.toutiao.lib.R;

public class ToutiaomdNativeAd extends AcbNativeAd {

    private static final String LOG_TAG = "AcbToutiaomdNativeAd";
    /**
     * Fallback call-to-action label, returned when there is no ad or the ad supplies an empty
     * action text.
     */
    private static final String DEFAULT_ACTION_TEXT = "开始下载";

    /**
     * Set at construction and cleared in doRelease; several getters below return fallback values
     * once it is null.
     */
    private TTNativeAd ttNativeAd;
    /**
     * Filled only from onRenderSuccess on the express path; it stays null on the self-rendered
     * path.
     */
    private View expressView;
    public ToutiaomdNativeAd(AcbAdRequest acbAdRequest, TTNativeAd ad) {
        super(acbAdRequest);
        this.ttNativeAd = ad;
    }

    /**
     * On the express path nothing is added to primaryView until onRenderSuccess, so this method
     * returns before the ad is visible; on the other path the base class does the binding and this
     * class only swaps in a listener and stretches the image.
     */
    @Override
    protected void bindPrimaryView(final Context context, final AcbNativeAdPrimaryView primaryView) {
        // 判断是模板渲染还是自渲染
        if(ttNativeAd != null && ttNativeAd.getAdImageMode() == 5){
            // Inflated against primaryView for its layout params without being attached; only the
            // inner frame is later handed to addContentView.
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_native_express, primaryView, false);
            final FrameLayout imageLayout = view.findViewById(R.id.iv_listitem_express);
            ttNativeAd.setTTNativeAdListener(new TTNativeExpressAdListener(){

                @Override
                public void onAdClick() {
                    AcbLog.debug(LOG_TAG, "onAdClicked");
                    ToutiaomdNativeAd.this.onAdClicked();
                }

                @Override
                public void onAdShow() {
                    AcbLog.debug(LOG_TAG, "onAdShow");
                    onAdDisplayed();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    AcbLog.debug(LOG_TAG, "onRenderFail");
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    AcbLog.debug(LOG_TAG, "onRenderSuccess");
                    // The view is read from the SDK rather than from the callback's view argument,
                    // and kept in the field.
                    expressView = ttNativeAd.getExpressView();
                    if (expressView != null) {
                        // A view can have only one parent, so an express view still attached
                        // elsewhere is detached first; a parent that is not a ViewGroup skips
                        // placement entirely.
                        final ViewParent parent = expressView.getParent();
                        if (parent == null || parent instanceof ViewGroup) {
                            if (parent != null && parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(expressView);
                            }
                            FrameLayout.LayoutParams params = null;
                            ttNativeAd.getExpressView();
                            // -1 and -2 equal MATCH_PARENT and WRAP_CONTENT, so this size pair
                            // keeps full width with height wrapping the content.
                            if (width == -1 && height == -2) {
                                params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                // Otherwise the view spans the screen width and keeps the reported
                                // aspect ratio: for a 1080-pixel screen and a 600x300 render, the
                                // height is 1080 * 300 / 600 = 540. A reported width of 0 with a
                                // positive height gives an infinite quotient, which the int cast
                                // turns into Integer.MAX_VALUE.
                                final int videoWidth = UIUtils.getScreenWidth(context);
                                final int videoHeight = (int) (videoWidth * height / width);
                                params = new FrameLayout.LayoutParams(
                                        videoWidth, videoHeight);
                            }
                            // Clearing first leaves exactly one express view in the frame even if
                            // render success fires more than once.
                            imageLayout.removeAllViews();
                            imageLayout.addView(expressView, params);

                            // The frame holding the express view, not the inflated root, is what
                            // gets passed on as content.
                            primaryView.addContentView(imageLayout);
                        }
                    }
                }
            });
            // Starts rendering; the listener set above completes the binding when onRenderSuccess
            // arrives.
            ttNativeAd.render();
        }else {
            // Self-rendered path: binding is left to the base class, and only click and show
            // events are wired here.
            super.bindPrimaryView(context, primaryView);
            ttNativeAd.setTTNativeAdListener(new TTNativeAdListener() {

                @Override
                public void onAdClick() {
                    AcbLog.debug(LOG_TAG, "onAdClicked");
                    ToutiaomdNativeAd.this.onAdClicked();
                }

                @Override
                public void onAdShow() {
                    AcbLog.debug(LOG_TAG, "onShow");
                    onAdDisplayed();
                }

            });
            ImageView imageView = primaryView.getNormalImageView();
            if (imageView != null) {
                // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public String getBody() {
        if (ttNativeAd == null) {
            return "";
        }
        return ttNativeAd.getDescription();
    }

    @Override
    public String getPackageName() {
        return ttNativeAd.getPackageName();
    }

    @Override
    protected void registerViewsForInteraction(View view, List<View> clickViews) {
        if (ttNativeAd == null) {
            return;
        }

        // The whole container is the single creative view, and the caller's click views are copied
        // into a new list before being passed on. The cast requires view to be a ViewGroup, or a
        // ClassCastException is thrown.
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(view);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.addAll(clickViews);
        ttNativeAd.registerView((ViewGroup) view,creativeViews, clickViewList, null);
    }

    @Override
    public String getCallToAction() {
        if (ttNativeAd == null) {
            return DEFAULT_ACTION_TEXT;
        }
        String ctaText = ttNativeAd.getActionText();
        if (!TextUtils.isEmpty(ctaText)) {
            return ctaText;
        } else {
            return DEFAULT_ACTION_TEXT;
        }
    }

    @Override
    public String getIconUrl() {
        if (ttNativeAd == null) {
            return "";
        }
        return ttNativeAd.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        if (ttNativeAd == null) {
            return "";
        }

        // Mode 5 ads report an empty image URL, matching bindPrimaryView, which shows them through
        // the rendered express view.
        String primaryImageUrl = "";
        if(ttNativeAd.getAdImageMode() != 5){
            primaryImageUrl = ttNativeAd.getImageUrl();
        }
        return primaryImageUrl;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getTitle() {
        if (ttNativeAd == null) {
            return "";
        }
        return ttNativeAd.getTitle();
    }

    @Override
    public void prefetchResources() {

    }

    @Override
    protected void onBindContainerView(AcbNativeAdContainerView containerView) {
        super.onBindContainerView(containerView);

        // Replaces whatever the ad-choice slot held with one ImageView showing the tt_choice_ic
        // drawable and makes the slot visible; a container without that slot is left as the base
        // class bound it.
        ViewGroup adChoiceGroup = containerView.getAdChoiceView();
        if (adChoiceGroup != null) {
            adChoiceGroup.removeAllViews();
            adChoiceGroup.setVisibility(View.VISIBLE);
            ImageView adChoiceView = new ImageView(containerView.getContext());
            adChoiceView.setImageResource(R.drawable.tt_choice_ic);
            adChoiceGroup.addView(adChoiceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    protected boolean useCustomContainerView(AcbNativeAdContainerView containerView) {
        return false;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Only the reference is cleared, with no SDK call; afterwards the null-checking getters
        // return their fallbacks.
        if (ttNativeAd != null) {
            ttNativeAd = null;
        }
    }

}
