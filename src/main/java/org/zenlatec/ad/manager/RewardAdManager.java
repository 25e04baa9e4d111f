/*
 * Loads and shows rewarded ads for placements requested from Unity. preload queues loaded ads per
 * placement and tells Unity each time a batch arrives; preloadDelay runs the same load later. show
 * takes the oldest queued ad and attaches a listener that forwards display, click, close and
 * failure to the RewardAd Unity object. On reward, that listener records the event, sends the
 * eCPM, a vendor id and the CPM info, and then sends the coin count. Close and display failure
 * release the ad after a delay.
 */
package org.zenlatec.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.rewarded.RewardedAdLoader;
import net.vallara.rewarded.RewardedAdManager;

import org.zenlatec.ad.basilevent.AdEventTracker;
import org.zenlatec.support.UnityHttpSupport;

public class RewardAdManager extends TypedAdManager<AcbRewardedAd> {
    public static final String ON_REWARDED = "OnRewarded";

    private int loadCount = 1;
    public static RewardAdManager instance = null;

    /**
     * Created in init; onRewarded uses it, so init must run before any reward arrives.
     */
    private AdEventTracker eventTracker;
    /**
     * One main-looper handler serves both delayed preloads and delayed releases.
     */
    private Handler delayHandler;

    public RewardAdManager() {
        if (instance != null) {
            Log.w(getTag(), "RewardAdManager has been created");
        }
        instance = this;

        Log.d(getTag(), "RewardAdManager constructed");

        delayHandler = new Handler(Looper.getMainLooper());
    }

    protected void addAds(String placement, List<AcbRewardedAd> acbAds) {
        List<AcbRewardedAd> list = getAdList(placement);
        list.addAll(acbAds);
    }

    @Override
    public void activate(String placement) {
        super.activate(placement);
        RewardedAdManager.getInstance().addPlacements(placement);
    }

    @Override
    protected String getUnityObjectName() {
        return "RewardAd";
    }

    @Override
    public void init(Application application) {
        super.init(application);
        this.eventTracker = new AdEventTracker(application);
    }

    @Override
    public void preload(final String placement) {
        Log.d(getTag(), "preload:" + placement);

        RewardedAdLoader loader = RewardedAdManager.getInstance().createLoader(placement);
        RewardedAdLoader.Listener loadListener = new RewardedAdLoader.Listener() {
            @Override
            public void onAdsLoaded(RewardedAdLoader acbRewardedLoader, List<AcbRewardedAd> list) {
                Log.d(getTag(), "onAdReceived:" + placement + " total:" + list.size());
                addAds(placement, list);

                // Unlike the interstitial manager, each successful load also notifies Unity with
                // the placement.
                sendUnityMessage(ON_AD_LOAD_RECEIVED, placement);
            }

            @Override
            public void onAdsFailed(RewardedAdLoader acbRewardedLoader, AcbError acbError) {
                Log.w(getTag(), "onAdFinished: placement:" + placement + (acbError != null ? acbError.getMessage() : ""));
                if (acbError != null) {
                    sendUnityMessages(ON_AD_LOAD_FAILED, placement, Integer.toString(acbError.getCode()), acbError.getMessage() != null ? acbError.getMessage() : "");
                }

            }
        };

        // Requests loadCount ads, which is 1 here.
        loader.loadAds(loadCount, loadListener);
    }

    /**
     * Runs preload PRELOAD_DELAY_MS (6000 ms) later on the main thread; each call schedules its
     * own separate load.
     */
    public void preloadDelay(String placement) {
        delayHandler.postDelayed(
                () -> preload(placement), PRELOAD_DELAY_MS
        );
    }

    public void release(final AcbRewardedAd ad) {
        // Defers release by RELEASE_DELAY_MS (1000 ms) so the SDK callback that triggered it
        // finishes first.
        delayHandler.postDelayed(
                () -> ad.release(), RELEASE_DELAY_MS
        );
    }

    @Override
    public void show(final Activity activity, final String placement, String tag, boolean displayEcpmWarning) {
        // Throws AdException when not activated; a placement with nothing queued is then skipped
        // silently.
        checkActivated();


        if (isReady(placement) == true) {
            // Removing first ensures the same queued ad is not handed out twice; its listener
            // closes over this ad and placement.
            final AcbRewardedAd ad = getAdList(placement).remove(0);
            ad.setRewardedAdListener(new AcbRewardedAd.RewardedAdListener() {
                @Override
                public void onAdDisplayed() {
                    sendUnityMessage(ON_AD_DISPLAYED, placement);
                }

                @Override
                public void onRewarded(int coinCount) {

                    Log.d(getTag(), "onRewarded:" + placement + " rewardCoinCount:" + coinCount);
                    // Records the placement and the ad's eCPM at reward time, not at display time.
                    eventTracker.onAdShown(placement, ad.getEcpm());

                    String vendor = ad.getVendor().getName();
                    // A null or empty vendor name becomes "" so the contains check below cannot
                    // throw; the rest is lowercased for matching.
                    vendor = TextUtils.isEmpty(vendor) ? "" : vendor.toLowerCase();

                    String info = "";
                    // Vendors whose name contains this marker report the placement ad id; every
                    // other vendor reports the "id_constrain" extra, cast to String.
                    if (vendor.contains("toutiaomd"))
                        info = ad.getVendorConfig().getPlacementAdId();
                    else
                        info = (String) ad.getVendorConfig().getExtras().get("id_constrain");

                    // Joins eCPM, id and CPM info with "|"; e.g. an eCPM of 12.5 and id abc give
                    // "12.5|abc|" followed by the CPM info. The Unity reward message sent after
                    // this carries "placement,coinCount", e.g. "level1,20".
                    UnityHttpSupport.instance.SendEcpmCurrentRewardAd(ad.getEcpm() + "|" + info + "|" + ad.getCpmInfo());
                    UnityHttpSupport.instance.SendCpmInfo(ad.getCpmInfo());

                    // Reward the user.
                    sendUnityMessages(ON_REWARDED, placement, String.valueOf(coinCount));
                }

                @Override
                public void onAdDisplayFailed(AcbError acbError) {

                    // Reports the error code and message to Unity, then schedules the ad's
                    // release.
                    sendUnityMessages(ON_AD_FAILED, placement, String.valueOf(acbError.getCode()), acbError.getMessage());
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

            ad.show(activity, tag, displayEcpmWarning);
        }
    }
}
