/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the SDK's own dislike dialog, listing the ad's dislike reasons. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.List;

import adstandin.StandInAds;
import adstandin.TimedCreative;

public class TTAdDislike {
    private final Activity activity;
    private final List<FilterWord> words;
    private DislikeInteractionCallback callback;

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    TTAdDislike(Activity activity, DislikeInfo info) {
        this.activity = activity;
        this.words = info.getFilterWords();
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        if (activity == null) {
            return;
        }
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        TimedCreative.chooseReason(activity, names, which -> {
            if (callback != null) {
                callback.onSelected(which, names[which], false);
            }
        }, () -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        if (callback != null) {
            callback.onShow();
        }
    }
}
