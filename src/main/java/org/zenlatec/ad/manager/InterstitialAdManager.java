/*
 * Loads and shows interstitial ads for placements requested from Unity. preload asks the SDK
 * loader for loadCount ads and appends them to that placement's queue in the shared map. show
 * takes the oldest queued ad, sends an event and its eCPM, and attaches a listener. That listener
 * forwards display, click, close and failure to the InterstitialAd Unity object and schedules the
 * ad's release after close or display failure.
 */
package org.zenlatec.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.interstitial.InterstitialLoader;
import net.vallara.interstitial.InterstitialManager;

import org.zenlatec.ad.EsEvent.EsEventHelper;
import org.zenlatec.support.UnityHttpSupport;
import org.json.JSONObject;

public class InterstitialAdManager extends TypedAdManager<AcbInterstitialAd>
{
    /**
     * Number of ads requested per load; fixed at 1 here.
     */
    private int loadCount = 1;
    public static InterstitialAdManager instance = null;
    /**
     * Main-looper handler used only to run delayed releases on the UI thread.
     */
    private Handler releaseHandler = new Handler(Looper.getMainLooper());

    public InterstitialAdManager() {
        if (instance != null) {
            Log.w(getTag(), "RewardAdManager has been created");
        }
        instance = this;
    }

    protected void addAds(String placement, List<AcbInterstitialAd> acbAds) {
        // getAdList creates the list on first use, so loaded ads are appended in arrival order and
        // show takes them from index 0.
        List<AcbInterstitialAd> list = getAdList(placement);
        list.addAll(acbAds);
    }

    @Override
    public void activate(String placement) {
        super.activate(placement);
        InterstitialManager.getInstance().addPlacements(placement);
    }

    @Override
    protected String getUnityObjectName() {
        return "InterstitialAd";
    }

    @Override
    public void preload(final String placement) {
        InterstitialLoader loader = InterstitialManager.getInstance().createLoader(placement);

        InterstitialLoader.LoadListener loadListener = new InterstitialLoader.LoadListener() {
            @Override
            public void onAdsLoaded(InterstitialLoader interstitialLoader, List<AcbInterstitialAd> ads) {
                addAds(placement, ads);
            }

            @Override
            public void onAdsFailed(InterstitialLoader interstitialLoader, AcbError acbError) {
                // A null error is only logged; Unity then receives no failure message.
                Log.w(getTag(), "onAdFinished: placement:" + placement + " " + (acbError != null ? acbError.getMessage() : ""));
                if (acbError != null) {
                    // A null message becomes an empty string so the joined text ends in e.g.
                    // "home,3," rather than "home,3,null".
                    sendUnityMessages(ON_AD_LOAD_FAILED, placement, Integer.toString(acbError.getCode()), acbError.getMessage() != null ? acbError.getMessage() : "");
                }

            }
        };

        loader.loadAd(loadCount, loadListener);
    }

    public void release(final AcbInterstitialAd ad) {
        // The ad is freed RELEASE_DELAY_MS (1000 ms) after the callback instead of inside it.
        releaseHandler.postDelayed(
                () -> ad.release(), RELEASE_DELAY_MS
        );

    }

    @Override
    public void show(Activity activity, final String placement, String tag, boolean logEvent) {
        // Throws AdException when not activated; a placement with no queued ad is then skipped
        // without any message.
        checkActivated();

        if (isReady(placement) == true) {
            try {
                // A failure while building or sending the event is caught and printed so it cannot
                // stop the show.
                JSONObject json = new JSONObject();
                json.put("source", "close_dialog");
                EsEventHelper.sendEventJson("inters_load_succeed", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing before showing means a queued ad is handed out at most once; the next show
            // takes the following one.
            final AcbInterstitialAd ad = getAdList(placement).remove(0);
            UnityHttpSupport.instance.SendEcpmCurrentInterstitialAd(ad.getEcpm());
            ad.setInterstitialAdListener(new AcbInterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdDisplayed() {
                    sendUnityMessage(ON_AD_DISPLAYED, placement);
                }

                @Override
                public void onAdDisplayFailed(AcbError acbError) {
                    sendUnityMessages(ON_AD_FAILED, placement, String.valueOf(acbError.getCode()), acbError.getMessage());
                    release(ad);
                }

                @Override
                public void onAdClicked() {
                    sendUnityMessage(ON_AD_CLICKED, placement);
                }

                @Override
                public void onAdClosed() {
                    // Close and display failure both release the ad; displayed and clicked only
                    // notify Unity.
                    sendUnityMessage(ON_AD_CLOSED, placement);
                    release(ad);
                }
            });

            ad.show(activity, tag, logEvent);
        }
    }

}
