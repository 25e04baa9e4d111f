package net.vallara.ads.base;

import android.content.Context;
import android.view.View;

/**
 * A native ad that renders itself into one view; it reports its events through the AcbAd raisers.
 */
public abstract class AcbNativeExpressAd extends AcbNativeAd {

    public AcbNativeExpressAd(AcbAdRequest adRequest) {
        super(adRequest);
    }

    @Override
    public abstract View createAdView(Context context);
}
