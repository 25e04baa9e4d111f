/*
 * Shows an interstitial's content inside a container that the app supplies, instead of in an
 * activity. setSplashAdListener adapts the splash listener onto the base listener. showAd places
 * the view, turns the close button into a skip button, renders the ad and starts a 5000 ms
 * countdown that updates the timer text about once a second. Skipping cancels the timer and
 * reports onDismiss, reaching the end reports onTimerFinish, and release cancels the timer before
 * clearing the base state.
 */
package com.ad.adcaffe.adview.splash;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adcaffe.adview.interstitial.InterstitialView;
import com.ad.adcaffe.adview.utils.AdCaffeViewType;

import net.vallara.ads.R;
import net.vallara.ads.base.AcbAdRequest;

/**
 * A splash ad shown inside the app's container for SHOW_MILLIS, with a skip button.
 */
public class SplashAd extends InterstitialView {
    private static final long SHOW_MILLIS = 5000;
    private SplashAdListener listener;
    /**
     * Created by each showAd. release checks it for null because release may run before any show.
     */
    private CountDownTimer timer;

    public SplashAd(Context context, String waterfallId, AcbAdRequest adRequest, int strategyId) {
        super(context, waterfallId, adRequest, strategyId);
        type = AdCaffeViewType.SPLASH;
    }

    public void setSplashAdListener(final SplashAdListener splashListener) {
        listener = splashListener;
        setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onFail(Exception e) {
                splashListener.onFail(e);
            }

            @Override
            public void onLoaded(InterstitialView view) {
                splashListener.onLoaded(SplashAd.this);
            }

            @Override
            public void onNoAdAvailable(InterstitialView view) {
                splashListener.onNoAdAvailable(SplashAd.this);
            }

            @Override
            public void onClick(InterstitialView view) {
                splashListener.onClick(SplashAd.this);
            }

            @Override
            public void onDismiss(InterstitialView view) {
                splashListener.onDismiss(SplashAd.this);
            }

            @Override
            public void onShow(InterstitialView view) {
                splashListener.onShow(SplashAd.this);
            }
        });
    }

    public void showAd(ViewGroup container) {
        // Without a preloaded ad, the listener hears onNoAdAvailable and nothing is added to the
        // container.
        if (!isAdLoaded()) {
            listener.onNoAdAvailable(this);
            return;
        }
        // A view can have only one parent, so it is detached from any earlier container before it
        // is added to the new one.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getCloseButton().setText(R.string.adcaffe_skip);
        getCloseButton().setVisibility(VISIBLE);
        getCloseButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops the countdown, so onTimerFinish cannot also fire after onDismiss.
                timer.cancel();
                listener.onDismiss(SplashAd.this);
            }
        });
        getTimer_image().setVisibility(VISIBLE);
        // Rendering and impression reporting happen before the timer starts.
        showPreloadedAd(getmPlacementID());
        timer = new CountDownTimer(SHOW_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4200 ms left shows 5 and 3001 ms left shows 4, so
                // the first tick, just under 5000 ms, shows 5.
                getTimer_image().setText("" + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                listener.onTimerFinish(SplashAd.this);
            }
        }.start();
    }

    @Override
    public void release() {
        // Cancels a running countdown so that onTimerFinish cannot fire for a released ad.
        if (timer != null) {
            timer.cancel();
        }
        super.release();
    }

    public interface SplashAdListener {
        void onNoAdAvailable(SplashAd ad);

        void onLoaded(SplashAd ad);

        void onFail(Exception e);

        void onShow(SplashAd ad);

        void onClick(SplashAd ad);

        void onDismiss(SplashAd ad);

        void onTimerFinish(SplashAd ad);
    }
}
