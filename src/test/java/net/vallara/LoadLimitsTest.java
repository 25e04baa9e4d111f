/*
 * Checks the SDK's load limit. setLoadLimits(60000, 2) is applied, then four interstitial loaders
 * are created for one placement, and the first is cancelled right after its load starts. Each
 * failure code goes into a list, and after the main looper is idled exactly one of them must be
 * LOAD_LIMITED. An @After method restores loose limits.
 */
package net.vallara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AdsContext;
import net.vallara.interstitial.InterstitialLoader;
import net.vallara.interstitial.InterstitialManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadLimitsTest {

    @After
    public void liftLimits() {
        // The limits live on the AcbSdk singleton. An interval of 0 and a count of
        // Integer.MAX_VALUE keep this test's limit out of later tests.
        AcbSdk.getInstance().setLoadLimits(0, Integer.MAX_VALUE);
    }

    @Test
    public void aLoadPastTheCountWithinTheIntervalIsRefused() {
        AdsContext.init(RuntimeEnvironment.getApplication());
        AcbSdk.getInstance().setLoadLimits(60000, 2);
        // May also collect failures with other codes, so the assertion counts only LOAD_LIMITED.
        final List<Integer> failures = new ArrayList<>();
        InterstitialLoader.LoadListener listener = new InterstitialLoader.LoadListener() {
            @Override
            public void onAdsLoaded(InterstitialLoader loader, List<AcbInterstitialAd> ads) {
            }

            @Override
            public void onAdsFailed(InterstitialLoader loader, AcbError error) {
                failures.add(error.getCode());
            }
        };

        InterstitialLoader cancelled = InterstitialManager.getInstance().createLoader("INTERSTITIAL");
        // Request one ad. The same listener is shared by all four loads.
        cancelled.loadAd(1, listener);
        cancelled.cancel();
        InterstitialManager.getInstance().createLoader("INTERSTITIAL").loadAd(1, listener);
        InterstitialManager.getInstance().createLoader("INTERSTITIAL").loadAd(1, listener);
        InterstitialManager.getInstance().createLoader("INTERSTITIAL").loadAd(1, listener);
        // Failure callbacks are delivered on the main looper, so they are only counted after it
        // has been idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The cancelled load gave back its place; of the other three the last was one too many.
        assertEquals(1, failures.stream().filter(code -> code == AcbError.LOAD_LIMITED).count());
    }
}
