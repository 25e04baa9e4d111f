package net.vallara.sdk.common.wrapper;

import net.vallara.ads.base.AcbAdRequest;

/**
 * An entry of a bidding round: it holds an ad (its delegate) and tells the ad's price and revenue.
 */
public abstract class BaseWrapper {
    private final Object delegate;

    protected BaseWrapper(Object delegate) {
        this.delegate = delegate;
    }

    public Object getDelegate() {
        return delegate;
    }

    public abstract void setAdRequest(AcbAdRequest adRequest);

    public abstract void setPrice(float price);

    public abstract float getRevenue();

    public abstract void release();
}
