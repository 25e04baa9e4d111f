/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): an express (SDK-drawn) ad. render
 * succeeds for a positive accepted width; its view reports show and click, and its "Dislike"
 * button opens the host's dislike dialog or the SDK's own one. An interaction express ad is
 * shown over the activity and reports its dismissal.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;

import adstandin.StandInAds;
import adstandin.TimedCreative;

/**
 * The express view is made once, on first request, and its Dislike control opens the host's
 * dislike dialog if one was set, otherwise the SDK dislike dialog. render answers in a later post:
 * nothing without a listener, onRenderFail with ERROR_RENDER when the slot width is not positive,
 * otherwise onRenderSuccess at the slot's express size. showInteractionExpressAd replaces the view
 * with one whose Close control calls onAdDismiss.
 */
public class TTNativeExpressAd {
    public static final int ERROR_RENDER = 40009;
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private View view;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAdDislike sdkDislike;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        if (view == null && context != null) {
            view = newView(context, "Dislike");
        }
        return view;
    }

    private View newView(Context context, String closeLabel) {
        return TimedCreative.create(context, TTAdSdk.adText("Pangle express ad", slot.codeId), closeLabel, 0,
                new TimedCreative.Forward<ExpressAdInteractionListener>(() -> listener, l -> l.onAdShow(view, 0), l -> l.onAdClicked(view, 0), null, null, null) {
            @Override
            public void onClosed(boolean afterEnd) {
                if (closeLabel.equals("Dislike")) {
                    if (dislikeDialog != null) {
                        dislikeDialog.show();
                    } else if (sdkDislike != null) {
                        sdkDislike.showDislikeDialog();
                    }
                } else if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
    }

    public void render() {
        final View v = getExpressAdView();
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (slot.expressWidth <= 0) {
                listener.onRenderFail(v, "express view width must be positive", ERROR_RENDER);
            } else {
                listener.onRenderSuccess(v, slot.expressWidth, slot.expressHeight);
            }
        });
    }

    public void destroy() {
        listener = null;
        view = null;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(slot.codeId);
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        sdkDislike = new TTAdDislike(activity, getDislikeInfo());
        sdkDislike.setDislikeInteractionCallback(callback);
    }

    public void showInteractionExpressAd(Activity activity) {
        view = newView(activity, "Close");
        StandInAds.overlay(activity, view);
    }
}
