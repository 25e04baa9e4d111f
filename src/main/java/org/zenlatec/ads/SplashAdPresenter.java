/*
 * Shows a splash ad inside a caller-supplied container and reports the outcome through a
 * SplashCallback. showSplashAd reads the static placement prefix and chance name, then gives
 * SplashAdManager a listener. When the ad is displayed, the listener stores the ad and calls
 * onDisplay; on failure or close it clears the ad, empties and hides the container, and calls
 * onFinish. Each listener event is also sent to MobclickAgent with the placement and chance names,
 * and failures also carry the error code and message.
 */
package org.zenlatec.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.splash.SplashAdListener;
import net.vallara.splash.SplashAdManager;

import org.zenlatec.analytics.Analytics;
import org.zenlatec.device.UserJudeUtils;

public class SplashAdPresenter {
    /**
     * Static, so every presenter shares it; showSplashAd may append "_N" for new users, which
     * changes the placement for all later requests in the process.
     */
    public static String placementPrefix = "ELEPHANTS";
    public static String adChanceName = "Splash";

    private final Activity  activity;
    private final ViewGroup container;

    /**
     * findViewById searches the given view and its descendants, so passing the container finds the
     * button wherever the ad view placed it; a missing button is only logged.
     */
    private void setSkipButtonVisibility(View splashAdView, int visibility) {
        View skipButton = splashAdView.findViewById(org.zenlatec.res.R.id.tt_splash_skip_btn);
        if (skipButton != null) {
            Log.d(getTagName(), "hide skip btn");
            skipButton.setVisibility(visibility);
        } else {
            Log.d(getTagName(), "skip btn lost");
        }
    }

    public SplashAdPresenter(Activity ac, ViewGroup vg) {
        this.activity = ac;
        this.container = vg;
    }

    /**
     * Holds the ad from its display until its close or failure.
     */
    private AcbAd currentAd = null;

    /**
     * Builds the event parameters with an anonymous HashMap subclass whose instance initializer
     * puts both names.
     */
    private void logAdEvent(String eventName, final String placementName, final String adChanceName) {
        MobclickAgent.onEvent(activity, eventName, new HashMap<String, String>() {
            {
                put("placementName", placementName);
                put("adChanceName", adChanceName);
            }
        });
    }

    private void logAdError(String eventName, final String placementName, final String adChanceName, final AcbError error) {
        MobclickAgent.onEvent(activity, eventName, new HashMap<String, String>() {
            {
                put("placementName", placementName);
                put("adChanceName", adChanceName);
                put("errorCode", Integer.toString(error.getCode()));
                put("errorMessage", error.getMessage());
            }
        });
    }

    /**
     * Called on both close and failure, which leaves the container empty and gone.
     */
    public void hideContainer() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }


    public static interface SplashCallback {
        void onFinish();

        void onDisplay(ViewGroup container);
    }

    public void showSplashAd(final SplashCallback callback) {
        // Captured before the suffix is appended, so this request still uses the old prefix; for
        // example, a new user's first call sends "ELEPHANTS" and the next call sends
        // "ELEPHANTS_N".
        final String placement = placementPrefix;
        final String chance = adChanceName;

        // 新用户的后缀只作用于之后的请求
        if (UserJudeUtils.isNewUser() && !placementPrefix.endsWith("_N")) {
            // The endsWith check stops the suffix from being added twice, so repeated calls stay
            // at "ELEPHANTS_N".
            placementPrefix += "_N";
        }

        SplashAdManager.showAd(activity, container, placement, chance, new SplashAdListener() {

            @Override
            public void onAdClicked(AcbAd ad) {
                Log.d(getTagName(), "onAdClick");
                logAdEvent("onAdClick", placement, chance);
                // Makes the skip button visible again after a click.
                setSkipButtonVisibility(container, View.VISIBLE);
                Analytics.logEvent("splash_click");
            }

            @Override
            public void onAdFailed(AcbError error) {
                Log.d(getTagName(), "onAdFailed:" + error);
                logAdError("onAdFailed", placement, chance, error);

                currentAd = null;
                hideContainer();
                callback.onFinish();
            }

            @Override
            public void onAdClosed(AcbAd ad) {
                Log.d(getTagName(), "onAdDismissed");
                logAdEvent("onAdDismissed", placement, chance);

                currentAd = null;
                hideContainer();
                callback.onFinish();
            }

            @Override
            public void onAdDisplayed(AcbAd ad) {
                Log.d(getTagName(), "onAdDisplayed");
                logAdEvent("onAdDisplayed", placement, chance);

                currentAd = ad;
                callback.onDisplay(container);
            }
        });
    }

    public String getTagName() {
        return SplashAdPresenter.class.getSimpleName();
    }
}
