/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): a loaded feed ad.
 */
package com.baidu.mobads.sdk.api;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    String getAppPackage();

    String getBaiduLogoUrl();

    boolean isNeedDownloadApp();

    void handleClick(View view);

    void registerViewForInteraction(View view, AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClick();

        void onAdUnionClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();
    }
}
