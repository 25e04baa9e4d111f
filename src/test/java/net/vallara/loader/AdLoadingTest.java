package net.vallara.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.vallara.AcbSdk;
import net.vallara.AppContextHolder;
import net.vallara.ads.adadapter.KuaishouNativeAdapter.KuaishouNativeAd;
import net.vallara.ads.adadapter.KuaishouRewardedVideoAdapter.KuaishouRewardedVideoAd;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AdsContext;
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
import org.robolectric.annotation.Config;

/**
 * Placements from the config load through the vendor adapters found by reflection: a real one
 * (KUAISHOU, on its SDK stand-in), the test-only vendor TESTVENDOR and a vendor NOSUCH that has no
 * adapter class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoadingTest {

    private static final String CONFIG = "{"
            + "'vendors': {'KUAISHOU': {'appId': '100003'}},"
            + "'rewardedAds': {"
            + "  'RW_WATERFALL': {'waterfall': [{'vendor': 'NOSUCH', 'placementIds': ['1']},"
            + "      {'vendor': 'TESTVENDOR', 'result': 'fail'}, {'vendor': 'KUAISHOU', 'placementIds': ['4101']}]},"
            + "  'RW_FAIL': {'waterfall': [{'vendor': 'TESTVENDOR', 'result': 'fail'}, {'vendor': 'NOSUCH'}]},"
            + "  'RW_TIMEOUT': {'timeout': 2000, 'waterfall': [{'vendor': 'TESTVENDOR', 'result': 'silent'}]}},"
            + "'splashAds': {'SP': {'waterfall': [{'vendor': 'TESTVENDOR'}]}},"
            + "'nativeAds': {'NV': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4301']}]}}}";

    private final List<AcbAd> loaded = new ArrayList<>();
    private final List<AcbError> failures = new ArrayList<>();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        AdsContext.init(RuntimeEnvironment.getApplication());
        AcbSdk.getInstance().setLoadLimits(1000, 200);
        RemoteConfigManager.setConfig(null);
        RemoteConfigManager.setLocalConfig(new Gson().fromJson(CONFIG, Map.class), false);
        AppContextHolder.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Runs the core's background handler and the main looper until both are idle. */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(AcbExecutors.getInstance().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void loadRewarded(String placement) {
        RewardedAdManager.getInstance().addPlacements(placement);
        RewardedAdManager.getInstance().createLoader(placement).loadAds(1, new RewardedAdLoader.Listener() {
            @Override
            public void onAdsLoaded(RewardedAdLoader loader, List<AcbRewardedAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onAdsFailed(RewardedAdLoader loader, AcbError error) {
                if (error != null) {
                    failures.add(error);
                }
            }
        });
        settle();
    }

    @Test
    public void rewardedWaterfallSkipsMissingAndFailingVendorsToTheOneThatFills() {
        loadRewarded("RW_WATERFALL");

        assertEquals(0, failures.size());
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0) instanceof KuaishouRewardedVideoAd);
        assertArrayEquals(new String[]{"4101"}, loaded.get(0).getVendorConfig().getPlacementIds());
    }

    @Test
    public void waterfallWithNoFillEndsInTheLastVendorsError() {
        loadRewarded("RW_FAIL");

        assertEquals(0, loaded.size());
        assertEquals(1, failures.size());
        assertEquals(20, failures.get(0).getCode());
        assertEquals("No adapter NosuchRewardedVideoAdapter", failures.get(0).getMessage());
    }

    @Test
    public void vendorThatNeverAnswersTimesOut() {
        loadRewarded("RW_TIMEOUT");
        assertEquals(0, failures.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, failures.size());
        assertEquals(4, failures.get(0).getCode());
    }

    @Test
    public void splashShowPutsTheAdIntoTheContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        final List<String> events = new ArrayList<>();
        SplashAdManager.getInstance().addPlacements("SP");
        SplashAdManager.showAd(activity, container, "SP", "test", new SplashAdListener() {
            public void onAdClicked(AcbAd ad) { events.add("clicked"); }
            public void onAdFailed(AcbError error) { events.add("failed " + error.getCode()); }
            public void onAdClosed(AcbAd ad) { events.add("closed"); }
            public void onAdDisplayed(AcbAd ad) { events.add("displayed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("displayed"), events);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void nativeLoadKeepsTheNativeAds() {
        NativeAdManager2.getInstance().addPlacements("NV");
        NativeAdManager2.getInstance().createLoader("NV").loadAds(1, new NativeAdLoader.Listener() {
            @Override
            public void onAdsLoaded(NativeAdLoader loader, List<AcbNativeAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onAdsFailed(NativeAdLoader loader, AcbError error) {
                assertNull(error);
            }
        });
        settle();

        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0) instanceof KuaishouNativeAd);
    }
}
