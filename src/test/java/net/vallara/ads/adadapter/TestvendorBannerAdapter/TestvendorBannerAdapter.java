/*
 * Gives the shared test adapter's fill path a native ad titled "title " plus the request's first
 * placement id, so placementIds ['5'] yields "title 5". A filled load therefore needs at least one
 * placement id.
 */
package net.vallara.ads.adadapter.TestvendorBannerAdapter;

import android.content.Context;

import net.vallara.ads.adadapter.TestAdapter;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;

/** Test-only express (banner) adapter of vendor TESTVENDOR: a native ad for the app's layout. */
public class TestvendorBannerAdapter extends TestAdapter {

    public TestvendorBannerAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    @Override
    protected AcbAd createAd() {
        return new AcbNativeAd(adRequest) {
            @Override
            public String getTitle() {
                return "title " + adRequest.getPlacementIds()[0];
            }
        };
    }
}
