package net.vallara.ads.base;

import android.content.Context;

/**
 * Base of the rewarded video adapters; the loading contract is AcbAdapter's.
 */
public abstract class AcbRewardAdapter extends AcbAdapter {

    protected AcbRewardAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }
}
