/*
 * Rewarded variant of the shared test vendor that adds only a constructor, so a filled load
 * delivers what the base createAd returns, which is null.
 */
package net.vallara.ads.adadapter.TestvendorRewardedVideoAdapter;

import android.content.Context;

import net.vallara.ads.adadapter.TestAdapter;
import net.vallara.ads.base.AcbAdRequest;

/** Test-only rewarded adapter of vendor TESTVENDOR. */
public class TestvendorRewardedVideoAdapter extends TestAdapter {

    public TestvendorRewardedVideoAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }
}
