package org.zenlatec.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.vallara.ads.base.l;
import net.vallara.etl.g_2;
import net.vallara.rewarded.a;
import net.vallara.rewarded.b;

import org.zenlatec.ad.basilevent.AdEventTracker;
import org.zenlatec.support.UnityHttpSupport;

/**
 * Manages rewarded ads per placement; the reward callback reports eCPM data before passing the
 * coin count to Unity.
 */
public class RewardAdManager extends TypedAdManager<l> {
    public static final String ON_REWARDED = "OnRewarded";

    /**
     * Same values as the base delays: 1000 ms before release, 6000 ms before a delayed preload.
     */
    protected static final int RELEASE_DELAY_MS2 = 1000;
    protected static final int PRELOAD_DELAY_MS2 = 6000;

    private int loadCount = 1;
    public static RewardAdManager instance = null;

    private AdEventTracker eventTracker;
    private Handler handler3;

    public RewardAdManager() {
        if (instance != null) {
            Log.w(getTag(), "RewardAdManager has been created");
        }
        instance = this;

        Log.d(getTag(), "RewardAdManager constructed");

        // Created in the constructor, so preloadDelay and release work even before init.
        handler3 = new Handler(Looper.getMainLooper());
    }

    protected void addAds(String placement, List<l> acbAds) {
        List<l> list = getAdList(placement);
        list.addAll(acbAds);
    }

    @Override
    public void activate(String placement) {
        super.activate(placement);
        b.c().a(placement);
    }

    @Override
    protected String getUnityObjectName() {
        return "RewardAd";
    }

    @Override
    public void init(Application application) {
        super.init(application);
        // eventTracker is only set here, and the reward callback uses it, so init must run before
        // any reward.
        this.eventTracker = new AdEventTracker(application);
    }

    @Override
    public void preload(final String placement) {
        Log.d(getTag(), "preload:" + placement);

        a loader = b.c().b(placement);
        a.b loadListener = new a.b() {
            @Override
            public void a(a acbRewardedLoader, List<l> list) {
                Log.d(getTag(), "onAdReceived:" + placement + " total:" + list.size());
                addAds(placement, list);

                // Unlike interstitials, Unity is told about every received batch.
                sendUnityMessage(ON_AD_LOAD_RECEIVED, placement);
            }

            @Override
            public void a(a acbRewardedLoader, g_2 acbError) {
                Log.w(getTag(), "onAdFinished: placement:" + placement + (acbError != null ? acbError.b() : ""));
                if (acbError != null) {
                    sendUnityMessages(ON_AD_LOAD_FAILED, placement, Integer.toString(acbError.a()), acbError.b() != null ? acbError.b() : "");
                }

            }
        };

        loader.a(loadCount, loadListener);
    }

    /**
     * Every call schedules its own preload after 6000 ms; calls are not merged.
     */
    public void preloadDelay(String placement) {
        handler3.postDelayed(
                () -> preload(placement), PRELOAD_DELAY_MS2
        );
    }

    public void release(final l ad) {
        handler3.postDelayed(
                () -> ad.release(), RELEASE_DELAY_MS2
        );
    }

    @Override
    public void show(final Activity activity, final String placement, String tag, boolean displayEcpmWarning) {
        checkActivated();


        if (isReady(placement) == true) {
            // The ad leaves the queue before display, so each ad is shown at most once.
            final l ad = getAdList(placement).remove(0);
            ad.a(new l.d_2() {
                @Override
                public void a() {
                    sendUnityMessage(ON_AD_DISPLAYED, placement);
                }

                @Override
                public void a(int coinCount) {

                    Log.d(getTag(), "onRewarded:" + placement + " rewardCoinCount:" + coinCount);
                    eventTracker.onAdShown(placement, ad.getEcpm());

                    String vendor = ad.getVendor().e();
                    // A null or empty vendor name becomes "", so the contains check below never
                    // sees null.
                    vendor = TextUtils.isEmpty(vendor) ? "" : vendor.toLowerCase();

                    String info = "";
                    // The extra id comes from a different config field depending on the vendor
                    // name.
                    if (vendor.contains("toutiaomd"))
                        info = ad.getVendorConfig().P();
                    else
                        info = (String) ad.getVendorConfig().l().get("id_constrain");

                    // Sent as "ecpm|info|cpmInfo"; for example 1.5, "id1" and "c" give
                    // "1.5|id1|c".
                    UnityHttpSupport.instance.SendEcpmCurrentRewardAd(ad.getEcpm() + "|" + info + "|" + ad.getCpmInfo());
                    UnityHttpSupport.instance.SendCpmInfo(ad.getCpmInfo());

                    // Reward the user.
                    sendUnityMessages(ON_REWARDED, placement, String.valueOf(coinCount));
                }

                @Override
                public void a(g_2 acbError) {

                    sendUnityMessages(ON_AD_FAILED, placement, String.valueOf(acbError.a()), acbError.b());
                    release(ad);
                }

                @Override
                public void onAdClicked() {
                    Log.d(getTag(), "onAdClicked:" + placement);
                    sendUnityMessage(ON_AD_CLICKED, placement);
                }

                @Override
                public void onAdClosed() {
                    Log.d(getTag(), "onAdClosed:" + placement);
                    sendUnityMessage(ON_AD_CLOSED, placement);
                    release(ad);
                }
            });

            Log.d(getTag(), "show ad:" + ad.hashCode());

            ad.a(activity, tag, displayEcpmWarning);
        }
    }
}
