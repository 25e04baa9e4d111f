package org.zenlatec.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import net.vallara.ads.base.h_2;
import net.vallara.etl.g_2;
import net.vallara.interstitial.a;
import net.vallara.interstitial.b;

import org.zenlatec.ad.EsEvent.EsEventHelper;
import org.zenlatec.support.UnityHttpSupport;
import org.json.JSONObject;

/**
 * Keeps loaded interstitials in a per-placement list; show always takes the oldest one.
 */
public class InterstitialAdManager extends TypedAdManager<h_2>
{
    private int loadCount = 1;
    public static InterstitialAdManager instance = null;
    /**
     * This handler exists from construction, so release does not depend on init having set the
     * base handler.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper());

    public InterstitialAdManager() {
        if (instance != null) {
            Log.w(getTag(), "RewardAdManager has been created");
        }
        instance = this;
    }

    protected void addAds(String placement, List<h_2> acbAds) {
        List<h_2> list = getAdList(placement);
        // Ads are appended as delivered; duplicates are not filtered.
        list.addAll(acbAds);
    }

    @Override
    public void activate(String placement) {
        super.activate(placement);
        b.d().a(placement);
    }

    @Override
    protected String getUnityObjectName() {
        return "InterstitialAd";
    }

    @Override
    public void preload(final String placement) {
        a loader = b.d().b(placement);

        a.b loadListener = new a.b() {
            @Override
            public void a(a interstitialLoader, List<h_2> ads) {
                addAds(placement, ads);
            }

            @Override
            public void a(a interstitialLoader, g_2 acbError) {
                Log.w(getTag(), "onAdFinished: placement:" + placement + " " + (acbError != null ? acbError.b() : ""));
                // A null error is only logged, with no Unity message; a null error text is sent as
                // an empty string.
                if (acbError != null) {
                    sendUnityMessages(ON_AD_LOAD_FAILED, placement, Integer.toString(acbError.a()), acbError.b() != null ? acbError.b() : "");
                }

            }
        };

        // Each preload requests loadCount ads, which is 1. Received ads are queued without
        // notifying Unity.
        loader.a(loadCount, loadListener);
    }

    public void release(final h_2 ad) {
        // Release is delayed by RELEASE_DELAY_MS, 1000 ms, on the main thread.
        handler2.postDelayed(
                () -> ad.release(), RELEASE_DELAY_MS
        );

    }

    @Override
    public void show(Activity activity, final String placement, String tag, boolean logEvent) {
        // Throws AdException before any other step if activate(Activity) was never called.
        checkActivated();

        // With no queued ad, show silently does nothing.
        if (isReady(placement) == true) {
            try {
                JSONObject json = new JSONObject();
                json.put("source", "close_dialog");
                EsEventHelper.sendEventJson("inters_load_succeed", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ad leaves the queue before display, so each ad is shown at most once; it is
            // released after failing or closing.
            final h_2 ad = getAdList(placement).remove(0);
            UnityHttpSupport.instance.SendEcpmCurrentInterstitialAd(ad.getEcpm());
            ad.a(new h_2.f_2() {
                @Override
                public void a() {
                    sendUnityMessage(ON_AD_DISPLAYED, placement);
                }

                @Override
                public void a(g_2 acbError) {
                    sendUnityMessages(ON_AD_FAILED, placement, String.valueOf(acbError.a()), acbError.b());
                    release(ad);
                }

                @Override
                public void onAdClicked() {
                    sendUnityMessage(ON_AD_CLICKED, placement);
                }

                @Override
                public void onAdClosed() {
                    sendUnityMessage(ON_AD_CLOSED, placement);
                    release(ad);
                }
            });

            ad.a(activity, tag, logEvent);
        }
    }

}
