package net.vallara.nativeads.wrapper;

import android.content.Context;

import java.util.List;

import net.vallara.ads.base.AcbBaseAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbRequest;
import net.vallara.sdk.common.wrapper.BaseWrapper;

/**
 * Adapts a native ad to BaseWrapper. The delegate is always a NativeAdHolder, which the casts
 * below rely on.
 */
public class NativeAdWrapper extends BaseWrapper {
    private AcbRequest adInfo;
    private AcbNativeAd nativeAd;

    protected NativeAdWrapper(Context context, AcbRequest adRequest, String tag, int keepAliveDuration) {
        super(new NativeAdHolder(context, adRequest, tag, keepAliveDuration));
        adInfo = adRequest;
    }

    /**
     * Only this constructor sets nativeAd, so setListener and bid pricing take effect only for an
     * ad that is already loaded.
     */
    protected NativeAdWrapper(AcbNativeAd acbAd) {
        super(new NativeAdHolder(acbAd));
        adInfo = acbAd.getRequest();
        nativeAd = acbAd;
    }

    @Override
    public void setListener(AcbRequest adListener) {
        if (nativeAd != null) {
            nativeAd.setRequest(adListener);
        }
    }

    @Override
    public void setPrice(float price) {
        adInfo.setPrice(price);
    }

    public AcbNativeAd getNativeAd() {
        return ((NativeAdHolder) getDelegate()).getNativeAd();
    }

    /**
     * For a bidding request with a loaded ad, the bid price replaces the request's own price.
     */
    public float getPrice() {
        if (nativeAd != null && adInfo.isBidding()) {
            return (float) nativeAd.getBidPrice();
        }
        return adInfo.getPrice();
    }

    @Override
    public float getRevenue() {
        if (nativeAd != null && adInfo.isBidding()) {
            return (float) nativeAd.getBidPrice();
        }
        return adInfo.getRevenue();
    }

    public List<AcbBaseAd> getAds() {
        return ((NativeAdHolder) getDelegate()).getAds();
    }

    public AcbRequest getAdInfo() {
        return adInfo;
    }

    @Override
    public void release() {
        ((NativeAdHolder) getDelegate()).setLoadListener(null);
    }
}
