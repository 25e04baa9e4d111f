package net.vallara.ads.base;

import android.content.Context;

/**
 * Base of the interstitial adapters; the loading contract is AcbAdapter's.
 */
public abstract class AcbInterstitialAdapter extends AcbAdapter {

    protected AcbInterstitialAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }
}
