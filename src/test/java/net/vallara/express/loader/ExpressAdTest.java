/*
 * Drives express placements end to end under Robolectric. setUp installs a local config with two
 * TESTVENDOR placements, registers both with the express ad manager and builds a host activity.
 * newView gives a view a layout with a title id and a listener that records events. prepare starts
 * a load and drains the main looper, so the callbacks run before the assertions. The test checks
 * that a failing placement reports only "failed", and that a preloaded placement is ready as soon
 * as a view exists and shows the test ad's title.
 */
package net.vallara.express.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.common.R;
import net.vallara.etl.AdsContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Express placements (test vendor TESTVENDOR) load into the express view the app shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressAdTest {

    /**
     * EX fills with placement id 5 at eCPM 2.5. EX_FAIL sets the test adapter's result to fail,
     * which answers with vendor error 7. Gson's fromJson parses leniently, so the single quotes
     * are accepted.
     */
    private static final String CONFIG = "{'expressAds': {"
            + "'EX': {'waterfall': [{'vendor': 'TESTVENDOR', 'placementIds': ['5'], 'ecpm': 2.5}]},"
            + "'EX_FAIL': {'waterfall': [{'vendor': 'TESTVENDOR', 'result': 'fail'}]}}}";

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        AdsContext.init(RuntimeEnvironment.getApplication());
        RemoteConfigManager.setConfig(null);
        RemoteConfigManager.setLocalConfig(new Gson().fromJson(CONFIG, Map.class), false);
        // Both placements must be registered with the manager before any view for them is prepared
        // or preloaded.
        AcbExpressAdManager.getInstance().addPlacements("EX", "EX_FAIL");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AcbExpressAdView newView(String placement) {
        AcbExpressAdView view = new AcbExpressAdView(activity, placement, "");
        view.setCustomLayout(new ContainerView.Config(R.layout.acb_native_interstitial).setTitleViewId(R.id.native_title));
        view.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            public void onAdClosed(AcbExpressAdView adView) { events.add("closed"); }
            public void onAdClicked(AcbExpressAdView adView) { events.add("clicked"); }
            public void onAdShown(AcbExpressAdView adView) { events.add("shown"); }
        });
        return view;
    }

    private void prepare(AcbExpressAdView view) {
        view.prepareAd(new AcbExpressAdView.PrepareAdListener() {
            public void onAdCanceled(AcbExpressAdView adView) { events.add("canceled"); }
            public void onAdReady(AcbExpressAdView adView, float ecpm) { events.add("ready " + ecpm); }
            public void onAdFailed(AcbExpressAdView adView, AcbError error) { events.add("failed"); }
        });
        // Idling the main looper runs every posted callback, so events holds the outcome when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedLoadIsReportedAndACachedAdIsReadyAtOnce() {
        prepare(newView("EX_FAIL"));
        // Only failed is recorded; the failing load calls neither ready nor canceled.
        assertEquals(Arrays.asList("failed"), events);

        // One ad is preloaded for EX, and the looper is drained so the test adapter's fill
        // completes before any view is created.
        AcbExpressAdManager.getInstance().preload(1, "EX");
        shadowOf(Looper.getMainLooper()).idle();
        AcbExpressAdView cached = newView("EX");
        // The view is created after the preload and finds the cached ad without calling prepareAd.
        assertTrue(cached.isAdReady());
        cached.showAd();
        // The banner test adapter titles its ad "title " plus the first placement id, here 5.
        assertEquals("title 5", ((TextView) cached.findViewById(R.id.native_title)).getText().toString());
    }
}
