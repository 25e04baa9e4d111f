/*
 * Before each test, the SDK context is initialized, loose load limits are set, the config in force
 * is replaced by the subclass's JSON, and a started activity is made current. Every load and show
 * helper ends with settle(), which alternately idles the core's background looper and the main
 * looper. So when a helper returns, its callbacks have already written to results or events. The
 * show helpers read results.get(0), so a subclass loads before it shows and clears results between
 * unrelated loads.
 */
package net.vallara.ads.adadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adstandin.StandInAds;
import net.vallara.AppContextHolder;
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
import net.vallara.express.loader.AcbExpressAdManager;
import net.vallara.interstitial.InterstitialLoader;
import net.vallara.interstitial.InterstitialManager;
import net.vallara.nativeads.NativeAdLoader;
import net.vallara.nativeads.NativeAdManager;
import net.vallara.rewarded.RewardedAdLoader;
import net.vallara.rewarded.RewardedAdManager;
import net.vallara.splash.SplashAdListener;
import net.vallara.splash.SplashAdManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Shared part of the adapter tests: the test's placements as the config in force, an activity in
 * front, loads of each ad type through the core's managers (ads and errors land in results), a
 * splash shown through SplashAdManager, and taps on an SDK stand-in's creative (events holds
 * what the listeners heard).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AdFlowTest {

    /**
     * Ads from onAdsLoaded and non-null errors from onAdsFailed, in arrival order. Subclasses pick
     * entries by index and cast them, so the order of loads decides which index holds what.
     */
    protected final List<Object> results = new ArrayList<>();
    /**
     * The fixed names from the splash listener and the recorder, plus the express view listeners
     * that subclasses add.
     */
    protected final List<String> events = new ArrayList<>();
    protected Activity activity;

    /** The test's config (JSON; single quotes will do). */
    protected abstract String config();

    @Before
    @SuppressWarnings("unchecked")
    public void setUpConfigAndActivity() {
        AdsContext.init(RuntimeEnvironment.getApplication());
        // Loose limits (interval first, count second), so that the several loads one test makes
        // are not refused.
        AppContextHolder.getInstance().setLoadLimits(1000, 200);
        // Clears a config left in force by an earlier test, so the local config below governs.
        RemoteConfigManager.setConfig(null);
        // Gson turns JSON objects into Maps and arrays into Lists, and reads numbers as doubles.
        RemoteConfigManager.setLocalConfig(new Gson().fromJson(config(), Map.class), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.getInstance().setCurrentActivity(activity);
    }

    /** A load that ends with its ads also ends in onAdsFailed, with no error. */
    private void addError(AcbError error) {
        // Dropping null errors keeps a finished load from adding a second entry, so size checks
        // count exactly one entry per load.
        if (error != null) {
            results.add(error);
        }
    }

    /** Runs the SDK threads (the core's background handler and the main looper) until both are idle. */
    protected static void settle() {
        // Six passes let work go back and forth between the two loopers. A longer chain of posts
        // than that would still be pending when settle returns.
        for (int i = 0; i < 6; i++) {
            shadowOf(AcbExecutors.getInstance().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void passTime(long millis) {
        // idleFor moves the main looper's clock forward and runs delayed tasks that fall due, such
        // as playback timers. settle then drains the work they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected void loadRewarded(String placement) {
        RewardedAdManager.getInstance().addPlacements(placement);
        // Each load helper asks for its count, sends ads and errors into results, and settles, so
        // the outcome is recorded when the helper returns.
        RewardedAdManager.getInstance().createLoader(placement).loadAds(1, new RewardedAdLoader.Listener() {
            public void onAdsLoaded(RewardedAdLoader loader, List<AcbRewardedAd> ads) { results.addAll(ads); }
            public void onAdsFailed(RewardedAdLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    protected void loadInterstitial(String placement) {
        InterstitialManager.getInstance().addPlacements(placement);
        InterstitialManager.getInstance().createLoader(placement).loadAd(1, new InterstitialLoader.LoadListener() {
            public void onAdsLoaded(InterstitialLoader loader, List<AcbInterstitialAd> ads) { results.addAll(ads); }
            public void onAdsFailed(InterstitialLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    protected void loadNative(String placement, int count) {
        NativeAdManager.getInstance().addPlacements(placement);
        NativeAdManager.getInstance().createLoader(placement).loadAds(count, new NativeAdLoader.Listener() {
            public void onAdsLoaded(NativeAdLoader loader, List<AcbNativeAd> ads) { results.addAll(ads); }
            public void onAdsFailed(NativeAdLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    protected void loadExpress(String placement) {
        AcbExpressAdManager.getInstance().addPlacements(placement);
        AcbExpressAdManager.getInstance().createLoader(placement).loadAds(1, new ExpressAdLoader.LoadCallback() {
            public void onAdsLoaded(ExpressAdLoader loader, List<AcbNativeExpressAd> ads) { results.addAll(ads); }
            public void onAdsFailed(ExpressAdLoader loader, AcbError error) { addError(error); }
        });
        settle();
    }

    /**
     * Unlike the loads, a splash reports only through events, including failures as "failed " plus
     * the error code.
     */
    protected void showSplash(String placement, ViewGroup container) {
        SplashAdManager.getInstance().addPlacements(placement);
        SplashAdManager.showAd(activity, container, placement, "test", new SplashAdListener() {
            public void onAdClicked(AcbAd ad) { events.add("clicked"); }
            public void onAdFailed(AcbError error) { events.add("failed " + error.getCode()); }
            public void onAdClosed(AcbAd ad) { events.add("closed"); }
            public void onAdDisplayed(AcbAd ad) { events.add("displayed"); }
        });
        settle();
    }

    /** Loads one rewarded ad, shows it (recorder hears it), lets it play, then taps it and closes it. */
    protected void watchRewarded(String placement, long playMillis) {
        loadRewarded(placement);
        // Requires results to be empty before the call. If the load failed, the one entry is an
        // AcbError and the cast below throws.
        assertEquals(1, results.size());
        AcbRewardedAd ad = (AcbRewardedAd) results.get(0);
        ad.setRewardedAdListener(recorder);
        ad.show(activity, "test", true);
        settle();
        // playMillis of main-looper time pass before the tap, which is when timed callbacks such
        // as the reward can fire.
        passTime(playMillis);
        clickThenClose(activity.findViewById(android.R.id.content));
    }

    /** Shows the interstitial over the activity (recorder hears it), then taps it and closes it. */
    protected void showThenClickAndClose(AcbInterstitialAd ad) {
        ad.setInterstitialAdListener(recorder);
        ad.show(activity, "test", true);
        settle();
        clickThenClose(activity.findViewById(android.R.id.content));
    }

    /**
     * Used for rewarded ads and also passed by the helpers and subclasses to interstitial and
     * express ads. Each callback appends one fixed name, so tests can compare the whole sequence.
     */
    protected final AcbRewardedAd.RewardedAdListener recorder = new AcbRewardedAd.RewardedAdListener() {
        public void onAdDisplayed() { events.add("displayed"); }
        public void onRewarded(int amount) { events.add("rewarded"); }
        public void onAdDisplayFailed(AcbError error) { events.add("failed"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
    };

    /** Taps the creative's panel (a click), then its close control. */
    protected static void clickThenClose(ViewGroup parent) {
        // Takes the close control's parent as the creative's panel. If no view carries the close
        // tag, close is null and the next line throws.
        View close = parent.findViewWithTag(StandInAds.CLOSE_TAG);
        ((View) close.getParent()).performClick();
        close.performClick();
        settle();
    }
}
