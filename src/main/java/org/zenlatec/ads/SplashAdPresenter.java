package org.zenlatec.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.vallara.ads.base.n;
import net.vallara.etl.g_2;

import org.zenlatec.analytics.Analytics;
import org.zenlatec.device.UserJudeUtils;

public class SplashAdPresenter {
    public static String placementPrefix = "ELEPHANTS";
    public static String adChanceName = "Splash";

    private final Activity  activity;
    private final ViewGroup container;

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

    private n currentAd = null;

    private void logAdEvent(String eventName, final String placementName, final String adChanceName) {
        MobclickAgent.onEvent(activity, eventName, new HashMap<String, String>() {
            {
                put("placementName", placementName);
                put("adChanceName", adChanceName);
            }
        });
    }

    private void logAdError(String eventName, final String placementName, final String adChanceName, final g_2 error) {
        MobclickAgent.onEvent(activity, eventName, new HashMap<String, String>() {
            {
                put("placementName", placementName);
                put("adChanceName", adChanceName);
                put("errorCode", Integer.toString(error.a()));
                put("errorMessage", error.b());
            }
        });
    }

    public void hideContainer() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }


    public static interface SplashCallback {
        void onFinish();

        void onDisplay(ViewGroup container);
    }

    public void showSplashAd(final SplashCallback callback) {
        final String placement = placementPrefix;
        final String chance = adChanceName;

        // 新用户的后缀只作用于之后的请求
        if (UserJudeUtils.isNewUser()) {
            placementPrefix += "_N";
        }

        net.vallara.e.m.c_2.a(activity, container, placement, chance, new net.vallara.e.m.a() {

            @Override
            public void a(n ad) {
                Log.d(getTagName(), "onAdClick");
                logAdEvent("onAdClick", placement, chance);
                setSkipButtonVisibility(container, View.VISIBLE);
                Analytics.logEvent("splash_click");
            }

            @Override
            public void a(g_2 error) {
                Log.d(getTagName(), "onAdFailed:" + error);
                logAdError("onAdFailed", placement, chance, error);

                currentAd = null;
                hideContainer();
                callback.onFinish();
            }

            @Override
            public void b(n ad) {
                Log.d(getTagName(), "onAdDismissed");
                logAdEvent("onAdDismissed", placement, chance);

                currentAd = null;
                hideContainer();
                callback.onFinish();
            }

            @Override
            public void c(n ad) {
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
