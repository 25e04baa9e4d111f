package net.vallara.ads.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.TTMediationAdSdk;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import adstandin.StandInAds;
import net.vallara.AppContextHolder;
import net.vallara.ads.adadapter.KuaishouInterstitialAdapter.KuaishouInterstitialActivity;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AdsContext;
import net.vallara.express.loader.ExpressAdLoader;
import net.vallara.express.loader.ExpressAdManager2;
import net.vallara.interstitial.InterstitialLoader;
import net.vallara.interstitial.InterstitialManager;
import net.vallara.nativeads.NativeAdLoader;
import net.vallara.nativeads.NativeAdManager2;
import net.vallara.rewarded.RewardedAdLoader;
import net.vallara.rewarded.RewardedAdManager;
import net.vallara.splash.SplashAdListener;
import net.vallara.splash.SplashAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Placements of the Kuaishou, Toutiao and Toutiaomd vendors load from the config through the core
 * into the SDK stand-ins, and their ads show, click, reward and close through the core's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KuaishouToutiaoAdaptersTest {

    private static final String CONFIG = "{"
            + "'vendors': {'KUAISHOU': {'appId': '100003'}},"
            + "'splashParams': {'toutiaomdsplash': {'appid': '100005'}},"
            + "'expressAds': {'KS_EX': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4401']}]},"
            + "  'TT_EX': {'waterfall': [{'vendor': 'TOUTIAO', 'placementIds': ['5401']}]},"
            + "  'MD_EX': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6401']}]}},"
            + "'rewardedAds': {'KS_RW': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4101']}]},"
            + "  'MD_RW': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6101']}]}},"
            + "'interstitialAds': {'KS_IN': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4201'], 'materialType': 'draw'}]},"
            + "  'TT_IN': {'waterfall': [{'vendor': 'TOUTIAO', 'placementIds': ['5201']}]},"
            + "  'MD_IN': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6201']}]}},"
            + "'nativeAds': {'KS_NV': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4301']}]},"
            + "  'TT_NV': {'waterfall': [{'vendor': 'TOUTIAO', 'placementIds': ['5301']}]},"
            + "  'MD_NV': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6301']}]}},"
            + "'splashAds': {'KS_SP': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4001']}]},"
            + "  'MD_SP': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6001']}]}}}";

    private final List<Object> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        AdsContext.init(RuntimeEnvironment.getApplication());
        RemoteConfigManager.setConfig(null);
        RemoteConfigManager.setLocalConfig(new Gson().fromJson(CONFIG, Map.class), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.getInstance().setCurrentActivity(activity);
    }

    /** A load that ends with its ads also ends in onAdsFailed, with no error. */
    private void addError(AcbError error) {
        if (error != null) {
            results.add(error);
        }
    }

    /** Runs the SDK threads (the core's background handler and the main looper) until both are idle. */
    private static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(AcbExecutors.getInstance().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private void loadRewarded(String placement) {
        RewardedAdManager.getInstance().addPlacements(placement);
        RewardedAdManager.getInstance().createLoader(placement).loadAds(1, new RewardedAdLoader.Listener() {
            public void onAdsLoaded(RewardedAdLoader loader, List<AcbRewardedAd> ads) { results.addAll(ads); }
            public void onAdsFailed(RewardedAdLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    private void loadInterstitial(String placement) {
        InterstitialManager.getInstance().addPlacements(placement);
        InterstitialManager.getInstance().createLoader(placement).loadAd(1, new InterstitialLoader.LoadListener() {
            public void onAdsLoaded(InterstitialLoader loader, List<AcbInterstitialAd> ads) { results.addAll(ads); }
            public void onAdsFailed(InterstitialLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    private void loadNative(String placement) {
        NativeAdManager2.getInstance().addPlacements(placement);
        NativeAdManager2.getInstance().createLoader(placement).loadAds(1, new NativeAdLoader.Listener() {
            public void onAdsLoaded(NativeAdLoader loader, List<AcbNativeAd> ads) { results.addAll(ads); }
            public void onAdsFailed(NativeAdLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    private void loadExpress(String placement) {
        ExpressAdManager2.getInstance().addPlacements(placement);
        ExpressAdManager2.getInstance().createLoader(placement).loadAds(1, new ExpressAdLoader.LoadCallback() {
            public void onAdsLoaded(ExpressAdLoader loader, List<AcbNativeExpressAd> ads) { results.addAll(ads); }
            public void onAdsFailed(ExpressAdLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    private void showSplash(String placement, FrameLayout container) {
        SplashAdManager.getInstance().addPlacements(placement);
        SplashAdManager.showAd(activity, container, placement, "test", new SplashAdListener() {
            public void onAdClicked(AcbAd ad) { events.add("clicked"); }
            public void onAdFailed(AcbError error) { events.add("failed " + error.getCode()); }
            public void onAdClosed(AcbAd ad) { events.add("closed"); }
            public void onAdDisplayed(AcbAd ad) { events.add("displayed"); }
        });
        settle();
    }

    private final AcbRewardedAd.RewardedAdListener recorder = new AcbRewardedAd.RewardedAdListener() {
        public void onAdDisplayed() { events.add("displayed"); }
        public void onRewarded(int amount) { events.add("rewarded"); }
        public void onAdDisplayFailed(AcbError error) { events.add("failed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
    };

    /** The ad's own view on the activity: its panel is the click area, the tagged control closes. */
    private void clickAdThenClose() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View close = content.findViewWithTag(StandInAds.CLOSE_TAG);
        ((View) close.getParent()).performClick();
        close.performClick();
        settle();
    }

    @Test
    public void kuaishouRewardedVideoRewardsOnceWatchedThroughTheCore() {
        loadRewarded("KS_RW");
        assertEquals(1, results.size());
        AcbRewardedAd ad = (AcbRewardedAd) results.get(0);
        ad.setRewardedAdListener(recorder);
        ad.show(activity, "test", true);
        settle();
        passTime(15000);
        clickAdThenClose();

        assertEquals(Arrays.asList("displayed", "rewarded", "clicked", "closed"), events);
    }

    @Test
    public void kuaishouDrawInterstitialIsHostedInItsActivity() {
        loadInterstitial("KS_IN");
        AcbInterstitialAd ad = (AcbInterstitialAd) results.get(0);
        ad.setInterstitialAdListener(recorder);
        ad.show(activity, "test", true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KuaishouInterstitialActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<KuaishouInterstitialActivity> host = Robolectric.buildActivity(KuaishouInterstitialActivity.class, started).setup();
        settle();
        host.get().findViewById(net.vallara.common.kuaishou.res.R.id.iv_close).performClick();
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        settle();

        assertEquals(Arrays.asList("displayed", "closed"), events);
    }

    @Test
    public void kuaishouNativeAdCarriesThePlacementsTexts() {
        loadNative("KS_NV");
        AcbNativeAd ad = (AcbNativeAd) results.get(0);
        assertTrue(ad.getBody().contains("4301"));
        assertEquals("Download App 4301", ad.getCallToAction());
    }

    @Test
    public void bannerAdsOfKuaishouAndToutiaomdLoadForExpressPlacements() {
        loadExpress("KS_EX");
        loadExpress("MD_EX");

        assertEquals(2, results.size());
        View banner = ((AcbNativeExpressAd) results.get(1)).createAdView(activity);
        activity.setContentView(banner);
        settle();
        assertTrue(banner.isShown());
    }

    @Test
    public void toutiaomdInterstitialAndNativeLoadOnceWhenThePriceIsUnknown() {
        loadInterstitial("MD_IN");
        loadNative("MD_NV");

        assertEquals(2, results.size());
        AcbInterstitialAd ad = (AcbInterstitialAd) results.get(0);
        ad.setInterstitialAdListener(recorder);
        ad.show(activity, "test", true);
        settle();
        clickAdThenClose();
        assertEquals(Arrays.asList("displayed", "clicked", "closed"), events);
        assertTrue(results.get(1) instanceof AcbNativeAd);
    }

    @Test
    public void blankedAppIdsEndInTheAdaptersErrors() {
        FrameLayout container = new FrameLayout(activity);
        showSplash("KS_SP", container);
        loadExpress("TT_EX");
        loadInterstitial("TT_IN");
        loadNative("TT_NV");

        // Kuaishou splash checks an app id read from a blanked key: code 15. Toutiao reads its
        // app id only from blanked keys, so its SDK never starts: the core's not-initialised code.
        assertEquals(Arrays.asList("failed 15"), events);
        assertEquals(3, results.size());
        for (Object error : results) {
            assertEquals(8, ((AcbError) error).getCode());
        }
    }

    @Test
    public void toutiaomdRewardedRecordsEcpmAndNetworkIdWhenShown() {
        TTMediationAdSdk.setNetworkSlot("6101", "945001", "1250");
        loadRewarded("MD_RW");
        AcbRewardedAd ad = (AcbRewardedAd) results.get(0);
        ad.setRewardedAdListener(recorder);
        ad.show(activity, "test", true);
        settle();
        passTime(15000);
        clickAdThenClose();

        assertEquals(12.5f, ad.getEcpm(), 0.001f);
        assertEquals("945001", ad.getVendorConfig().getPlacementAdId());
        assertEquals(Arrays.asList("displayed", "rewarded", "clicked", "closed"), events);
    }

    @Test
    public void toutiaomdSplashLoadsAtShowAndEndsWhenSkipped() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        showSplash("MD_SP", container);
        assertEquals(1, container.getChildCount());
        container.findViewWithTag(StandInAds.CLOSE_TAG).performClick();
        settle();

        assertEquals(Arrays.asList("displayed", "closed"), events);
    }
}
