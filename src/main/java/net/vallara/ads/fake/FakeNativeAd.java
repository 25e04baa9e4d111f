package net.vallara.ads.fake;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;

/**
 * Placeholder native ad with empty texts and no images.
 */
public class FakeNativeAd extends AcbNativeAd {

    public FakeNativeAd(AcbAdRequest adRequest) {
        super(adRequest);
    }
}
