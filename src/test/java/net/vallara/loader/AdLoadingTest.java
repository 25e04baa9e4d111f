package net.vallara.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.vallara.ads.adadapter.AdFlowTest;
import net.vallara.ads.adadapter.KuaishouRewardedVideoAdapter.KuaishouRewardedVideoAd;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;

import org.junit.Test;

/**
 * Placements from the config load through the vendor adapters found by reflection: a real one
 * (KUAISHOU, on its SDK stand-in), the test-only vendor TESTVENDOR and a vendor NOSUCH that has no
 * adapter class.
 */
public class AdLoadingTest extends AdFlowTest {

    /**
     * Three rewarded waterfalls, each built to reach one outcome: a fill after skipped vendors, a
     * final error, and a timeout.
     */
    @Override
    protected String config() {
        // In RW_WATERFALL, NOSUCH has no adapter, TESTVENDOR fails with error 7, and KUAISHOU
        // fills with 4101. RW_FAIL ends on NOSUCH. RW_TIMEOUT's only vendor never answers within
        // its 2000 ms.
        return "{"
                + "'vendors': {'KUAISHOU': {'appId': '100003'}},"
                + "'rewardedAds': {"
                + "  'RW_WATERFALL': {'waterfall': [{'vendor': 'NOSUCH', 'placementIds': ['1']},"
                + "      {'vendor': 'TESTVENDOR', 'result': 'fail'}, {'vendor': 'KUAISHOU', 'placementIds': ['4101']}]},"
                + "  'RW_FAIL': {'waterfall': [{'vendor': 'TESTVENDOR', 'result': 'fail'}, {'vendor': 'NOSUCH'}]},"
                + "  'RW_TIMEOUT': {'timeout': 2000, 'waterfall': [{'vendor': 'TESTVENDOR', 'result': 'silent'}]}}}";
    }

    @Test
    public void rewardedWaterfallSkipsMissingAndFailingVendorsToTheOneThatFills() {
        loadRewarded("RW_WATERFALL");

        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof KuaishouRewardedVideoAd);
        assertArrayEquals(new String[]{"4101"}, ((AcbAd) results.get(0)).getVendorConfig().getPlacementIds());
    }

    @Test
    public void waterfallWithNoFillEndsInTheLastVendorsError() {
        loadRewarded("RW_FAIL");

        assertEquals(1, results.size());
        AcbError error = (AcbError) results.get(0);
        // Code 20 with a message naming NosuchRewardedVideoAdapter is the error of NOSUCH, the
        // last vendor, not TESTVENDOR's error 7. The adapter name is built from the vendor with
        // only its first letter upper-case, plus RewardedVideoAdapter.
        assertEquals(20, error.getCode());
        assertEquals("No adapter NosuchRewardedVideoAdapter", error.getMessage());
    }

    @Test
    public void vendorThatNeverAnswersTimesOut() {
        loadRewarded("RW_TIMEOUT");
        // Nothing is reported until the clock moves; after passTime(2000) exactly one error with
        // code 4 arrives.
        assertEquals(0, results.size());

        passTime(2000);
        assertEquals(1, results.size());
        assertEquals(4, ((AcbError) results.get(0)).getCode());
    }
}
