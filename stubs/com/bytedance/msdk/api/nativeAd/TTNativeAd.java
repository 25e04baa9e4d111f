/*
 * Stand-in for the GroMore mediation SDK (com.bytedance.msdk): one native ad. Asked for as express
 * (style 1), it is drawn by the SDK: render gives its view at the slot's size (auto sides as -1
 * wide / -2 high) and reports as image mode 5; else it is self-drawn by the host from its texts
 * and registered views. Its "Dislike" button lets the user pick a reason.
 */
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;
import com.bytedance.msdk.api.TTDislikeCallback;

import java.util.List;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTNativeAd extends MediatedAd {
    public static final int IMAGE_MODE_EXPRESS = 5;
    public static final int IMAGE_MODE_LARGE = 3;
    public static final int ERROR_NOT_EXPRESS = 40031;
    private static final String[] DISLIKE_REASONS = {"Not interested", "Seen too often"};
    private final AdSlot slot;
    private TTNativeAdListener listener;
    private View expressView;
    private Activity dislikeActivity;
    private TTDislikeCallback dislikeCallback;

    TTNativeAd(TTUnifiedNativeAd loader, AdSlot slot) {
        super(loader.context(), loader.adUnitId());
        servedLike(loader);
        this.slot = slot;
    }

    /**
     * A self-drawn ad always reports the large-image mode in this stub; GroMore reports the served
     * creative's real mode, such as small image, image group or video.
     */
    public int getAdImageMode() {
        return slot.isExpress() ? IMAGE_MODE_EXPRESS : IMAGE_MODE_LARGE;
    }

    public void setTTNativeAdListener(TTNativeAdListener listener) {
        this.listener = listener;
    }

    public View getExpressView() {
        if (expressView == null && slot.isExpress() && context != null) {
            expressView = TimedCreative.create(context, text("GroMore express ad"), "Dislike", 0, new TimedCreative.Forward<>(() -> listener,
                    TTNativeAdListener::onAdShow, TTNativeAdListener::onAdClick, null, null, null) {
                @Override
                public void onClosed(boolean afterEnd) {
                    if (dislikeCallback != null && dislikeActivity != null) {
                        dislikeCallback.onShow();
                        TimedCreative.chooseReason(dislikeActivity, DISLIKE_REASONS,
                                which -> dislikeCallback.onSelected(which, DISLIKE_REASONS[which]), dislikeCallback::onCancel);
                    }
                }
            });
        }
        return expressView;
    }

    public void render() {
        final View view = getExpressView();
        StandInAds.post(() -> {
            if (!(listener instanceof TTNativeExpressAdListener)) {
                return;
            }
            TTNativeExpressAdListener express = (TTNativeExpressAdListener) listener;
            if (view == null) {
                express.onRenderFail(null, "not an express ad", ERROR_NOT_EXPRESS);
            } else {
                express.onRenderSuccess(view, slot.getImageWidth() > 0 ? slot.getImageWidth() : -1,
                        slot.getImageHeight() > 0 ? slot.getImageHeight() : -2);
            }
        });
    }

    public void destroy() {
        listener = null;
        expressView = null;
    }

    public boolean hasDislike() {
        return slot.isExpress();
    }

    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    /**
     * The binder is ignored in this stub; GroMore reads its view ids to bind the host's layout.
     */
    public void registerView(ViewGroup container, List<View> creativeViews, List<View> clickViews, TTViewBinder binder) {
        View.OnClickListener click = v -> {
            if (listener != null) {
                listener.onAdClick();
            }
        };
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        StandInAds.whenShown(container, () -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
    }

    /**
     * The title, description, action text, URLs and package name are fixed in this stub, unlike
     * GroMore, which returns those of the served creative.
     */
    public String getTitle() {
        return "GroMore ad " + adUnitId;
    }

    public String getDescription() {
        return text("GroMore native ad");
    }

    public String getActionText() {
        return "Open";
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
}
