/*
 * Wraps a single ad from the Toutiao ad SDK, either a feed ad or a native interstitial ad, behind
 * the AcbNativeAd base class. The constructor that is used decides which of the two ad fields is
 * set and whether isNativeAd is true, and every getter reads the matching object. When a container
 * is bound, onBindContainerView adds the ad-choice icon and wires the dislike button.
 * bindPrimaryView either inserts the SDK's own ad view or uses the base image binding, and
 * registerViewsForInteraction passes the views to the SDK so its click and show callbacks reach
 * onAdClicked and onAdDisplayed.
 */
package net.vallara.ads.adadapter.ToutiaoNativeAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.etl.AcbLog;

public class ToutiaoNativeAd extends AcbNativeAd {
    private static final String TAG = "AcbToutiaoNativeAd";

    private static final String EMPTY_STRING = "";

    private TTFeedAd feedAd; //feed 和 primary广告对象
    private TTNativeAd nativeAd; //插屏原生

    /**
     * True only for the TTNativeAd constructor; the getters and registerViewsForInteraction read
     * nativeAd when it is true and feedAd otherwise.
     */
    private boolean isNativeAd;

    /**
     * Fetched from the feed ad on the first video-style bind and reused on later binds, so the
     * same SDK view is moved between containers rather than requested again.
     */
    private View adView;//广告view， draw视频获取


    /**
     * TTFeedAd is assignable to TTNativeAd, so Java picks this more specific overload for feed
     * arguments and isNativeAd stays false.
     */
    public ToutiaoNativeAd(AcbAdRequest adRequest, TTFeedAd feedAd) {
        super(adRequest);
        this.feedAd = feedAd;
    }

    public ToutiaoNativeAd(AcbAdRequest adRequest, TTNativeAd nativeAd) {
        super(adRequest);
        this.nativeAd = nativeAd;
        this.isNativeAd = true;
    }

    /**
     * 注册不喜欢按钮dialog
     */
    private void setupDislike(TTNativeAd nativeAd, ImageView dislikeViewBtn) {
        // The dialog is attached to the activity that AppContextHolder reports as current. If the
        // SDK returns no dialog, the button gets no click listener and tapping it does nothing.
        final TTAdDislike ttAdDislike = nativeAd.getDislikeDialog(AppContextHolder.getInstance().getCurrentActivity());
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Any dislike choice closes the ad through the base onAdClosed, whatever
                    // position or value is picked.
                    AcbLog.info("AcbToutiaoBannerAd", "onSelected");
                    onAdClosed();
                }

                @Override
                public void onCancel() {
                }
            });

            // A tap on the dislike image only opens the dialog; the callback above decides whether
            // the ad closes, and cancelling leaves it open.
            dislikeViewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ttAdDislike.showDislikeDialog();
                }
            });

        }


    }

    @Override
    public String getBody() {
        if (isNativeAd) {
            if (null == nativeAd) return EMPTY_STRING;
            return nativeAd.getDescription();
        } else {
            if (null == feedAd)
                return EMPTY_STRING;
            return feedAd.getDescription();
        }
    }

    @Override
    public String getCallToAction() {
        if (isNativeAd) {
            if (null == nativeAd) return EMPTY_STRING;
            String res = nativeAd.getButtonText();
            // Null or empty button text becomes the empty string, so callers can test with isEmpty
            // and need no null check.
            return !TextUtils.isEmpty(res) ? res : EMPTY_STRING;
        } else {
            if (null == feedAd)
                return EMPTY_STRING;
            String res = feedAd.getButtonText();
            return !TextUtils.isEmpty(res) ? res : EMPTY_STRING;
        }


    }

    @Override
    public String getIconUrl() {
        if (isNativeAd) {
            if (null == nativeAd) return EMPTY_STRING;
            TTImage icon = nativeAd.getIcon();
            if (icon == null) {
                return EMPTY_STRING;
            }
            return icon.getImageUrl();
        } else {
            if (null == feedAd)
                return EMPTY_STRING;
            TTImage icon = feedAd.getIcon();
            if (icon == null) {
                return EMPTY_STRING;
            }
            return icon.getImageUrl();
        }

    }

    @Override
    public String getImageUrl() {
        if (isNativeAd) {
            if (null == nativeAd) return EMPTY_STRING;
            if (nativeAd.getImageMode() == 5) {//绑定的广告类型为videoview
                return EMPTY_STRING;
            }
            // Only the first image's URL is used. For example, a three-image feed ad reports just
            // its first URL, and a null or empty list gives an empty string.
            List<TTImage> imageList = nativeAd.getImageList();
            String bigImageUrl = EMPTY_STRING;
            if (imageList != null && !imageList.isEmpty()) {
                String res = imageList.get(0).getImageUrl();
                bigImageUrl = !TextUtils.isEmpty(res) ? res : EMPTY_STRING;
            }
            return bigImageUrl;
        } else {
            if (null == feedAd)
                return EMPTY_STRING;
            if (feedAd.getImageMode() == 5) {//绑定的广告类型为videoview
                return EMPTY_STRING;
            }
            List<TTImage> imageList = feedAd.getImageList();
            String bigImageUrl = EMPTY_STRING;
            if (imageList != null && !imageList.isEmpty()) {
                String res = imageList.get(0).getImageUrl();
                bigImageUrl = !TextUtils.isEmpty(res) ? res : EMPTY_STRING;
            }
            return bigImageUrl;
        }

    }

    @Override
    public String getSubtitle() {
        return EMPTY_STRING;
    }

    @Override
    public String getTitle() {
        if (isNativeAd) {
            if (null == nativeAd) return EMPTY_STRING;
            return nativeAd.getTitle();
        } else {

            if (null == feedAd)
                return EMPTY_STRING;
            return feedAd.getTitle();
        }


    }

    @Override
    public String getPackageName() {
        return EMPTY_STRING;
    }

    @Override
    protected boolean useCustomContainerView(AcbNativeAdContainerView containerView) {
        return false;
    }

    @Override
    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        // Takes the SDK-view path when the feed ad has image mode 5 or is a draw feed ad.
        // instanceof is false on null, so a native interstitial wrapper, whose feedAd is null,
        // falls to the base image binding.
        if (feedAd != null && feedAd.getImageMode() == 5
                || (feedAd instanceof TTDrawFeedAd)) {//绑定的广告类型为videoview
            if (adView == null) {
                adView = feedAd.getAdView();
            }
            // If the SDK supplies no view, the primary view is left empty and no image is shown in
            // its place.
            if (adView == null) {
                return;
            }
            //父view解除绑定
            ViewParent parent = adView.getParent();
            // Android will not add a view that already has a parent, so the cached view is
            // detached from its previous container before it is added here.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            acbNativeAdPrimaryView.addContentView(adView);
        } else {
            // Static creatives use the base binding, and the image is then stretched with FIT_XY
            // to fill the primary view whatever its aspect ratio.
            super.bindPrimaryView(context, acbNativeAdPrimaryView);

            //图片缩放
            ImageView imageView = acbNativeAdPrimaryView.getNormalImageView();
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    protected void registerViewsForInteraction(View nativeAdView, List<View> otherViews) {
        List<View> clickViews;
        List<View> creativeViewList;
        TTNativeAd.AdInteractionListener interactionListener;
        TTNativeAd mAd;
        // Both branches build the same lists and an identical listener and differ only in which
        // SDK object registers. A null ad object returns without registering, so no click or show
        // events are reported.
        if (isNativeAd) {
            if (null == nativeAd)
                return;
            // The whole ad view is registered as the creative area and otherViews become the plain
            // click views; otherViews must not be null, because addAll throws on null.
            creativeViewList = new ArrayList<>();
            creativeViewList.add(nativeAdView);


            clickViews = new ArrayList<>();
            clickViews.addAll(otherViews);

            mAd = nativeAd;
            interactionListener = new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    AcbLog.info(TAG, "onAdClicked");
                    // Plain clicks and creative clicks are both reported as one onAdClicked on the
                    // wrapper, and only when the SDK passes a non-null ad.
                    if (ad != null) {
                        ToutiaoNativeAd.this.onAdClicked();
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    AcbLog.info(TAG, "onAdCreativeClick");
                    if (ad != null) {
                        ToutiaoNativeAd.this.onAdClicked();

                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    if (ad != null) {
                        AcbLog.debug(TAG, "onShow");
                        onAdDisplayed();
                    }
                }
            };
        } else {
            if (null == feedAd)
                return;
            creativeViewList = new ArrayList<>();
            creativeViewList.add(nativeAdView);

            clickViews = new ArrayList<>();
            clickViews.addAll(otherViews);

            mAd = feedAd;

            interactionListener = new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    AcbLog.info(TAG, "onAdClicked");
                    if (ad != null) {
                        ToutiaoNativeAd.this.onAdClicked();
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    AcbLog.info(TAG, "onAdCreativeClick");
                    if (ad != null) {
                        ToutiaoNativeAd.this.onAdClicked();

                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    if (ad != null) {
                        AcbLog.debug(TAG, "onShow");
                        onAdDisplayed();
                    }
                }
            };
        }
        // The cast requires nativeAdView to be a ViewGroup; any other View type throws
        // ClassCastException here.
        mAd.registerViewForInteraction((ViewGroup) nativeAdView, clickViews, creativeViewList, interactionListener);
    }

    @Override
    public void prefetchResources() {

    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Each wrapper holds only one of the two objects, so clearing whichever one is set
        // releases the ad; the getters then return empty strings.
        if (feedAd != null) {
            feedAd = null;
        } else if (nativeAd != null) {
            nativeAd = null;
        }
    }

    @Override
    protected void onBindContainerView(AcbNativeAdContainerView containerView) {
        super.onBindContainerView(containerView);
        // Any existing content of the ad-choice slot is replaced with the library's choice icon,
        // and the slot is made visible.
        ViewGroup groupViewContainer = containerView.getAdChoiceView();
        if (groupViewContainer != null) {
            groupViewContainer.removeAllViews();
            groupViewContainer.setVisibility(View.VISIBLE);
            ImageView imgView = new ImageView(containerView.getContext());
            imgView.setImageResource(net.vallara.common.toutiao.lib.R.drawable.tt_choice_ic);
            groupViewContainer.addView(imgView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ImageView imgDislike = containerView.getAdDislikeView();
        if (imgDislike != null) {
            imgDislike.setVisibility(View.VISIBLE);
            imgDislike.setImageResource(net.vallara.common.toutiao.lib.R.drawable.ad_dislike);
        }

        // Passes the feed ad when one is present and the native ad otherwise. Any exception thrown
        // while wiring the dislike dialog is swallowed, so container binding still completes.
        try {
            setupDislike(feedAd == null ? nativeAd : feedAd, imgDislike);
        } catch (Exception e) {
        }
    }
}
