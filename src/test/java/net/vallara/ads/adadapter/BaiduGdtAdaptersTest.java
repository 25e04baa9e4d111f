/*
 * Runs the AdFlowTest flows against a config with placements of every ad type for the BAIDUCN and
 * GDT vendors. Each test loads or shows placements through the core's managers and compares
 * results or events with an expected list. Placements whose names end in NOFILL or NOID have ids
 * the vendor SDKs do not fill, or no ids at all, and exercise the error paths. The interstitial
 * test for GDT_IN expects an error code instead of an ad.
 */
package net.vallara.ads.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import adstandin.StandInAds;
import net.vallara.ads.adadapter.BaiducnNativeAdapter.BaiduNativeAd;
import net.vallara.ads.adadapter.GdtNativeAdapter.GdtNativeAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.express.loader.AcbExpressAdView;
import net.vallara.express.loader.AcbExpressAdManager;

import org.junit.Test;

/**
 * Placements of the Baiducn and Gdt vendors load from the config through the core into the Baidu
 * and GDT SDK stand-ins, and their ads show, click, reward and close through the core's listeners.
 */
public class BaiduGdtAdaptersTest extends AdFlowTest {

    /**
     * 'vendors' gives each vendor its appId. Each ad-type section maps placement names to a
     * waterfall of vendor entries with their placementIds, plus extra keys such as loadCount and
     * bannerType.
     */
    private static final String CONFIG = "{"
            + "'vendors': {'BAIDUCN': {'appId': '100001'}, 'GDT': {'appId': '100002'}},"
            + "'rewardedAds': {'GDT_RW': {'waterfall': [{'vendor': 'GDT', 'placementIds': ['2101']}]},"
            + "  'GDT_NOFILL': {'waterfall': [{'vendor': 'GDT', 'placementIds': ['x2101']}]}},"
            + "'interstitialAds': {'BD_IN': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['3201']}]},"
            + "  'GDT_IN': {'waterfall': [{'vendor': 'GDT', 'placementIds': ['2201']}]}},"
            + "'nativeAds': {'BD_NV': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['3301']}]},"
            + "  'GDT_NV': {'waterfall': [{'vendor': 'GDT', 'placementIds': ['2301'], 'loadCount': 3}]},"
            + "  'BD_NOFILL': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['x3301']}]}},"
            + "'splashAds': {'BD_SP': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['3001']}]},"
            + "  'GDT_SP': {'waterfall': [{'vendor': 'GDT', 'placementIds': ['2001']}]},"
            + "  'GDT_SP_NOID': {'waterfall': [{'vendor': 'GDT'}]}},"
            + "'expressAds': {'BD_EX': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['3401']}]},"
            + "  'BD_EX_VIEW': {'waterfall': [{'vendor': 'BAIDUCN', 'placementIds': ['3402'], 'bannerType': 'banner'}]},"
            + "  'GDT_EX': {'waterfall': [{'vendor': 'GDT', 'placementIds': ['2401']}]}}}";

    @Override
    protected String config() {
        return CONFIG;
    }

    @Test
    public void gdtRewardedVideoStartsItsSdkAndRewardsOnce() {
        // Playing for StandInAds.VIDEO_MS lets the video run its full length before the tap.
        watchRewarded("GDT_RW", StandInAds.VIDEO_MS);
        // displayed comes from the show, rewarded from playback, and clicked and closed from the
        // tap. A single "rewarded" shows the reward fired once.
        assertEquals(Arrays.asList("displayed", "rewarded", "clicked", "closed"), events);
    }

    @Test
    public void baiduInterstitialShowsOverTheActivity() {
        loadInterstitial("BD_IN");
        // If the load failed, the first entry is an AcbError and this cast throws.
        showThenClickAndClose((AcbInterstitialAd) results.get(0));

        assertEquals(Arrays.asList("displayed", "clicked", "closed"), events);
    }

    @Test
    public void splashesShowInTheContainerAndCloseOnSkip() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Both splashes use the same container, and their events add up in one list, so each needs
        // its own displayed, clicked and closed in turn.
        for (String placement : new String[]{"BD_SP", "GDT_SP"}) {
            showSplash(placement, container);
            clickThenClose(container);
        }

        assertEquals(Arrays.asList("displayed", "clicked", "closed", "displayed", "clicked", "closed"), events);
    }

    @Test
    public void gdtSplashWithoutPlacementIdFailsWithCode15() {
        // This waterfall entry has no placementIds. The expected outcome is the failure alone,
        // with no displayed event.
        showSplash("GDT_SP_NOID", new FrameLayout(activity));
        assertEquals(Arrays.asList("failed 15"), events);
    }

    @Test
    public void nativeAdsCarryThePlacementAndGdtDeliversItsWholeList() {
        loadNative("BD_NV", 1);
        assertEquals(1, results.size());
        // The title contains the configured placement id, which shows the ad was made for that
        // placement.
        assertTrue(((BaiduNativeAd) results.get(0)).getTitle().contains("3301"));

        results.clear();
        // A request for three is met in one load, matching the entry's loadCount of 3.
        loadNative("GDT_NV", 3);
        assertEquals(3, results.size());
        for (Object ad : results) {
            assertTrue(((GdtNativeAd) ad).getTitle().contains("2301"));
        }
    }

    @Test
    public void bannersDrawThemselvesInTheExpressViewAndReportClicks() {
        for (String placement : new String[]{"BD_EX", "BD_EX_VIEW", "GDT_EX"}) {
            AcbExpressAdManager.getInstance().addPlacements(placement);
            AcbExpressAdView view = new AcbExpressAdView(activity, placement, "");
            view.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
                public void onAdClosed(AcbExpressAdView adView) { events.add("closed"); }
                public void onAdClicked(AcbExpressAdView adView) { events.add(placement + " clicked"); }
                public void onAdShown(AcbExpressAdView adView) { events.add(placement + " shown"); }
            });
            view.prepareAd(new AcbExpressAdView.PrepareAdListener() {
                public void onAdCanceled(AcbExpressAdView adView) { events.add("canceled"); }
                // Shows as soon as the ad is ready, so the shown event comes before the tap below.
                public void onAdReady(AcbExpressAdView adView, float ecpm) { adView.showAd(); }
                public void onAdFailed(AcbExpressAdView adView, AcbError error) { events.add("failed"); }
            });
            activity.setContentView(view);
            settle();
            View creative = view.getChildAt(0);
            View close = view.findViewWithTag(StandInAds.CLOSE_TAG);
            (close != null ? (View) close.getParent() : creative).performClick();
            settle();
        }

        // The Baidu feed banner reports no impression of its own: the express view reports it shown.
        assertEquals(Arrays.asList("BD_EX shown", "BD_EX clicked", "BD_EX_VIEW shown", "BD_EX_VIEW clicked",
                "GDT_EX shown", "GDT_EX clicked"), events);
    }

    @Test
    public void noFillFromTheSdksEndsInTheAdaptersError() {
        // Each no-fill load adds exactly one error entry to results, giving two entries in all.
        loadNative("BD_NOFILL", 1);
        loadRewarded("GDT_NOFILL");

        assertEquals(2, results.size());
        for (Object error : results) {
            assertEquals(AcbError.VENDOR_ERROR, ((AcbError) error).getCode());
        }
    }

    @Test
    public void gdtInterstitialTakesTheDefaultPathOfItsBlankedAppId() {
        loadInterstitial("GDT_IN");
        // The first and only entry is an error, not an ad. This code is the same 15 that the GDT
        // splash with no id reports.
        assertEquals(15, ((AcbError) results.get(0)).getCode());
    }
}
