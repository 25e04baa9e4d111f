/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the banner view. It loads as soon as it
 * has a listener; a filled banner holds its creative, reports show when it is on screen, click
 * when its creative is tapped and close when its close control is tapped (it then leaves its
 * parent).
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import adstandin.StandInAds;

public class AdView extends RelativeLayout {
    private final String placementId;
    private AdViewListener listener;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(AdViewListener adViewListener) {
        listener = adViewListener;
        StandInAds.post(this::load);
    }

    private void load() {
        if (listener == null) {
            return;
        }
        String refusal = StandInAds.refusal(BDAdConfig.NETWORK, placementId);
        if (refusal != null) {
            listener.onAdFailed(refusal);
            return;
        }
        addView(StandInAds.creative(getContext(), "Baidu banner " + placementId, "Close",
                v -> { if (listener != null) listener.onAdClick(info()); },
                v -> close()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StandInAds.whenShown(this, () -> { if (listener != null) listener.onAdShow(info()); });
        listener.onAdReady(this);
    }

    private void close() {
        StandInAds.detach(this);
        if (listener != null) {
            listener.onAdClose(info());
        }
    }

    private JSONObject info() {
        JSONObject info = new JSONObject();
        try {
            info.put("placementId", placementId);
        } catch (JSONException ignored) {
        }
        return info;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
