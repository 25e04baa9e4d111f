/*
 * Checks full-screen display of interstitial ads. show passes one ad through
 * InterstitialManager.filterAds, attaches a listener that records events, calls show from a plain
 * host activity, and builds ExpressInterstitialActivity from the intent the host started. Both
 * tests share a request whose effect is express_3. One checks that an express ad's own view fills
 * content_view and that the close button finishes the activity with a single closed event. The
 * other checks that a native ad's title is bound into native_title and that a click on it is
 * reported.
 */
package net.vallara.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialActivity;
import net.vallara.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Express and native ads of an interstitial placement are shown full screen and close by their button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialWrapperTest {
    /**
     * The vendor config map holds only the effect express_3, which both the express and the native
     * ad use.
     */
    private final AcbAdRequest request = new AcbAdRequest("Interstitial", "INTERSTITIAL", "w1",
            Collections.singletonMap("effect", "express_3"));
    private final List<String> events = new ArrayList<>();

    private ActivityController<ExpressInterstitialActivity> show(AcbAd ad) {
        // filterAds returns the interstitial form of the given ad, and the helper relies on one
        // coming back at index 0.
        List<AcbInterstitialAd> ads = InterstitialManager.getInstance().filterAds(Collections.singletonList(ad));
        ads.get(0).setInterstitialAdListener(new AcbInterstitialAd.InterstitialAdListener() {
            public void onAdDisplayed() { events.add("displayed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdDisplayFailed(AcbError error) { events.add("failed"); }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // show starts an activity through the host. Robolectric does not launch it by itself, so
        // the started intent is taken from the host's shadow and the activity is built from it.
        ads.get(0).show(host, "test", true);
        return Robolectric.buildActivity(ExpressInterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void expressAdIsShownInItsEffectAndTheCloseButtonClosesIt() {
        ActivityController<ExpressInterstitialActivity> controller = show(new AcbNativeExpressAd(request) {
            @Override
            public View createAdView(Context context) {
                TextView view = new TextView(context);
                view.setText("express ad");
                return view;
            }
        });
        ExpressInterstitialActivity activity = controller.get();
        ViewGroup content = activity.findViewById(R.id.content_view);
        assertEquals("express ad", ((TextView) content.getChildAt(0)).getText().toString());

        // Closing is checked in two steps: the click must mark the activity finishing, and the
        // closed event is read only after destroy and a looper drain.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Only closed appears; the displayed callback is not recorded in this flow.
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void nativeAdIsDrawnInThePlainLayoutAndReportsClicks() {
        ExpressInterstitialActivity activity = show(new AcbNativeAd(request) {
            @Override
            public String getTitle() {
                return "native title";
            }
        }).get();
        TextView title = activity.findViewById(R.id.native_title);
        assertEquals("native title", title.getText().toString());
        title.performClick();
        // The click callback reaches the listener through the main looper, so the looper is
        // drained before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("clicked"), events);
    }
}
