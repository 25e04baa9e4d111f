package net.vallara.ads.base;

import android.content.Context;

/**
 * Base of the express (banner) adapters; the loading contract is AcbAdapter's.
 */
public abstract class AcbExpressAdapter extends AcbAdapter {

    protected AcbExpressAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }
}
