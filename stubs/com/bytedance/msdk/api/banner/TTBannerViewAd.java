/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a banner; once loaded, its view reports show, click and (with the close button allowed) close. */
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MediatedAd;

import adstandin.TimedCreative;

public class TTBannerViewAd extends MediatedAd {
    private boolean closeButton;
    private TTAdBannerListener listener;
    private View bannerView;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * The refresh time is ignored in this stub, unlike GroMore, which reloads the banner at that
     * interval.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.closeButton = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot slot, TTAdBannerLoadCallBack callback) {
        load(slot, null, callback::onAdFailedToLoad, () -> {
            bannerView = TimedCreative.create(context, text("GroMore banner"), closeButton ? "Close" : null, 0, new TimedCreative.Forward<>(() -> listener,
                    TTAdBannerListener::onAdShow, TTAdBannerListener::onAdClicked, null, null, TTAdBannerListener::onAdClosed));
            callback.onAdLoaded();
        });
    }

    public View getBannerView() {
        return bannerView;
    }
}
