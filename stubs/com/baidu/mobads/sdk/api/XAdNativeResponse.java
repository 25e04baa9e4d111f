/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the feed ad the SDK delivers, built
 * from the request's placement. A registered view reports exposure once it is on screen; a click
 * handled through the ad goes to the registered listeners.
 */
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import adstandin.StandInAds;

public class XAdNativeResponse implements NativeResponse {
    private final String placementId;
    private final List<AdInteractionListener> listeners = new ArrayList<>();

    XAdNativeResponse(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getTitle() {
        return "Baidu ad " + placementId;
    }

    @Override
    public String getDesc() {
        return "Feed ad for placement " + placementId;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getAppPackage() {
        return null;
    }

    @Override
    public String getBaiduLogoUrl() {
        return "";
    }

    @Override
    public boolean isNeedDownloadApp() {
        return getAppPackage() != null;
    }

    @Override
    public void handleClick(View view) {
        for (AdInteractionListener listener : new ArrayList<>(listeners)) {
            listener.onAdClick();
        }
    }

    @Override
    public void registerViewForInteraction(View view, final AdInteractionListener listener) {
        listeners.add(listener);
        StandInAds.whenShown(view, listener::onADExposed);
    }
}
