/*
 * Runs the AdFlowTest flows for the KUAISHOU, TOUTIAO and TOUTIAOMD vendors. The tests cover
 * rewarded play and reward, an interstitial hosted in its own activity, native ads bound to
 * container views, express banners and splashes. Error paths come from negative or x-prefixed ids
 * and from vendors whose app id the config does not supply. Several tests check both results,
 * filled by the loads in call order, and events, filled by the listeners.
 */
package net.vallara.ads.adadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import adstandin.StandInAds;
import net.vallara.common.R;
import net.vallara.ads.adadapter.KuaishouInterstitialAdapter.KuaishouInterstitialActivity;
import net.vallara.ads.adadapter.KuaishouNativeAdapter.KuaishouNativeAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.base.ContainerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Placements of the Kuaishou, Toutiao and Toutiaomd vendors load from the config through the core
 * into the SDK stand-ins, and their ads show, click, reward and close through the core's listeners.
 */
public class KuaishouToutiaoAdaptersTest extends AdFlowTest {

    @Override
    protected String config() {
        // Only KUAISHOU has an entry under 'vendors'. The TOUTIAOMD splash takes its appid from
        // 'splashParams', and TOUTIAO has no app id. materialType chooses the format: 'draw' or
        // 'interstitial' for the Kuaishou interstitials, and 'native' for the second TOUTIAOMD
        // express placement.
        return "{"
                + "'vendors': {'KUAISHOU': {'appId': '100003'}},"
                + "'splashParams': {'toutiaomdsplash': {'appid': '100005'}},"
                + "'expressAds': {'KS_EX': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4401']}]},"
                + "  'TT_EX': {'waterfall': [{'vendor': 'TOUTIAO', 'placementIds': ['5401']}]},"
                + "  'MD_EX': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6401']}]},"
                + "  'MD_EX_NATIVE': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6402'], 'materialType': 'native'}]}},"
                + "'rewardedAds': {'KS_RW': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4101']}]},"
                + "  'MD_RW': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6101']}]}},"
                + "'interstitialAds': {'KS_IN': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4201'], 'materialType': 'draw'}]},"
                + "  'KS_IN_VIDEO_NOFILL': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['-4202'], 'materialType': 'interstitial'}]},"
                + "  'KS_IN_DRAW_NOFILL': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['-4203'], 'materialType': 'draw'}]},"
                + "  'TT_IN': {'waterfall': [{'vendor': 'TOUTIAO', 'placementIds': ['5201']}]},"
                + "  'MD_IN': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6201']}]}},"
                + "'nativeAds': {'KS_NV': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4301']}]},"
                + "  'TT_NV': {'waterfall': [{'vendor': 'TOUTIAO', 'placementIds': ['5301']}]},"
                + "  'MD_NV': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6301']}]}},"
                + "'splashAds': {'KS_SP': {'waterfall': [{'vendor': 'KUAISHOU', 'placementIds': ['4001']}]},"
                + "  'MD_SP': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['6001']}]},"
                + "  'MD_SP_NOFILL': {'waterfall': [{'vendor': 'TOUTIAOMD', 'placementIds': ['x6001']}]}}}";
    }

    @Test
    public void kuaishouRewardedVideoRewardsOnceWatchedThroughTheCore() {
        // 15000 ms of main-looper time pass before the tap, which covers the video's playback
        // here.
        watchRewarded("KS_RW", 15000);
        assertEquals(Arrays.asList("displayed", "rewarded", "clicked", "closed"), events);
    }

    @Test
    public void kuaishouDrawInterstitialIsHostedInItsActivity() {
        loadInterstitial("KS_IN");
        AcbInterstitialAd ad = (AcbInterstitialAd) results.get(0);
        ad.setInterstitialAdListener(recorder);
        ad.show(activity, "test", true);
        // The Kuaishou interstitial starts KuaishouInterstitialActivity instead of drawing in the
        // current activity. The shadow records the Intent without launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KuaishouInterstitialActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric does not launch started activities itself, so the test builds the host from
        // the same Intent and drives its lifecycle.
        ActivityController<KuaishouInterstitialActivity> host = Robolectric.buildActivity(KuaishouInterstitialActivity.class, started).setup();
        settle();
        // The close control's id comes from the Kuaishou resource package. Tapping it must finish
        // the host.
        host.get().findViewById(net.vallara.common.kuaishou.res.R.id.iv_close).performClick();
        assertTrue(host.get().isFinishing());
        // Takes the host through to destroyed and then settles, so callbacks tied to its teardown
        // arrive before events are checked.
        host.pause().stop().destroy();
        settle();

        // Only the close control was tapped, so no "clicked" is expected.
        assertEquals(Arrays.asList("displayed", "closed"), events);
    }

    @Test
    public void kuaishouInterstitialVendorErrorsEndTheLoad() {
        // Negative ids are no placement numbers, so the Kuaishou stand-in answers with its no-fill error.
        loadInterstitial("KS_IN_VIDEO_NOFILL");
        loadInterstitial("KS_IN_DRAW_NOFILL");

        assertEquals(2, results.size());
        // Neither load adds an ad: one AcbError each, in load order.
        assertTrue(results.get(0) instanceof AcbError && results.get(1) instanceof AcbError);
    }

    @Test
    public void kuaishouNativeLoadDeliversTheAdaptersAd() {
        loadNative("KS_NV", 1);
        assertTrue(results.get(0) instanceof KuaishouNativeAd);
    }

    @Test
    public void kuaishouNativeDownloadStartedAfterReleaseIsToasted() {
        loadNative("KS_NV", 1);
        AcbNativeAd ad = (AcbNativeAd) results.get(0);
        ContainerView.AcbNativeAdContainerView container = new ContainerView.AcbNativeAdContainerView(activity,
                new ContainerView.Config(R.layout.acb_native_interstitial));
        container.fillNativeAd(ad);
        // The ad is released before the tap. The tap must still show a toast naming the app for
        // placement 4301.
        ad.release();
        container.getChildAt(0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("App 4301"));
    }

    @Test
    public void toutiaomdExpressViewsMoveToTheLatestContainer() {
        loadNative("MD_NV", 1);
        // results[0] is the TOUTIAOMD native ad and results[1] the express ad, in load order.
        loadExpress("MD_EX_NATIVE");
        AcbNativeAd nativeAd = (AcbNativeAd) results.get(0);
        ContainerView.Config layout = new ContainerView.Config(R.layout.acb_native_interstitial).setPrimaryViewId(R.id.native_image);
        new ContainerView.AcbNativeAdContainerView(activity, layout).fillNativeAd(nativeAd);
        settle();
        // The same native ad is filled into a second container. The assertion then finds its
        // creative in the second container's primary view, which shows the view moved to the
        // latest container.
        ContainerView.AcbNativeAdContainerView second = new ContainerView.AcbNativeAdContainerView(activity, layout);
        second.fillNativeAd(nativeAd);
        settle();
        AcbNativeExpressAd banner = (AcbNativeExpressAd) results.get(1);
        banner.createAdView(activity);
        // The second createAdView call must also return a view that holds the creative.
        View secondBanner = banner.createAdView(activity);

        assertNotNull(second.getAdPrimaryView().findViewWithTag(StandInAds.CLOSE_TAG));
        assertNotNull(secondBanner.findViewWithTag(StandInAds.CLOSE_TAG));
    }

    @Test
    public void bannerAdsOfKuaishouAndToutiaomdLoadForExpressPlacements() {
        loadExpress("KS_EX");
        loadExpress("MD_EX");

        assertEquals(2, results.size());
        // Entry 1 is the MD_EX banner. It is set as content and settled, so isShown reflects a
        // view that is attached and visible.
        View banner = ((AcbNativeExpressAd) results.get(1)).createAdView(activity);
        activity.setContentView(banner);
        settle();
        assertTrue(banner.isShown());
    }

    @Test
    public void kuaishouExpressBannerTapReportsOneClick() {
        loadExpress("KS_EX");
        AcbNativeExpressAd ad = (AcbNativeExpressAd) results.get(0);
        // The rewarded recorder serves as this ad's listener. Although clickThenClose also taps
        // close, only displayed and clicked are expected.
        ad.setAcbSplashAdListener(recorder);
        activity.setContentView(ad.createAdView(activity));
        settle();
        clickThenClose(activity.findViewById(android.R.id.content));
        assertEquals(Arrays.asList("displayed", "clicked"), events);
    }

    @Test
    public void toutiaomdInterstitialAndNativeLoadOnce() {
        loadInterstitial("MD_IN");
        loadNative("MD_NV", 1);

        assertEquals(2, results.size());
        // The interstitial is entry 0 because it was loaded before the native ad.
        showThenClickAndClose((AcbInterstitialAd) results.get(0));
        assertEquals(Arrays.asList("displayed", "clicked", "closed"), events);
        assertTrue(results.get(1) instanceof AcbNativeAd);
    }

    @Test
    public void blankedAppIdsEndInTheAdaptersErrors() {
        showSplash("KS_SP", new FrameLayout(activity));
        loadExpress("TT_EX");
        loadInterstitial("TT_IN");
        loadNative("TT_NV", 1);

        // Kuaishou splash checks an app id read from a blanked key: code 15. Toutiao reads its
        // app id only from blanked keys, so its SDK never starts: the core's not-initialised code.
        assertEquals(Arrays.asList("failed 15"), events);
        // The splash failure goes to events, and each of the three loads adds one error to
        // results.
        assertEquals(3, results.size());
        for (Object error : results) {
            assertEquals(8, ((AcbError) error).getCode());
        }
    }

    @Test
    public void toutiaomdRewardedCarriesItsPriceWhenShown() {
        watchRewarded("MD_RW", 15000);

        AcbRewardedAd ad = (AcbRewardedAd) results.get(0);
        // The price is read after the ad has been shown and must be positive.
        assertTrue(ad.getEcpm() > 0);
        assertEquals(Arrays.asList("displayed", "rewarded", "clicked", "closed"), events);
    }

    @Test
    public void toutiaomdSplashLoadsAtShowAndEndsWhenSkippedOrUnfilled() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        showSplash("MD_SP", container);
        // The show placed exactly one view, the splash, in the container.
        assertEquals(1, container.getChildCount());
        clickThenClose(container);
        // Reuses the container after the first splash was closed. The x-prefixed id must end in a
        // VENDOR_ERROR failure event.
        showSplash("MD_SP_NOFILL", container);

        assertEquals(Arrays.asList("displayed", "clicked", "closed", "failed " + AcbError.VENDOR_ERROR), events);
    }
}
