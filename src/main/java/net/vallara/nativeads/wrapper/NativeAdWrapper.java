/*
 * Adapts either a loaded native ad or a pending native ad request to BaseWrapper by delegating to
 * a NativeAdHolder. The wrapper keeps the request (adInfo) for pricing. When it is built from a
 * loaded ad, it also keeps that ad. The ad then decides price and revenue and lets setAdRequest
 * replace the request. getNativeAd and getAds read from the holder, not from the fields here.
 */
package net.vallara.nativeads.wrapper;

import android.content.Context;

import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.sdk.common.wrapper.BaseWrapper;

public class NativeAdWrapper extends BaseWrapper {
    /**
     * Set by both constructors; in the loaded-ad case it is taken from the ad's vendor config.
     */
    private AcbAdRequest adInfo;
    private AcbNativeAd nativeAd;

    /**
     * Request-only path: nativeAd stays null, so price and revenue come from the request's eCPM.
     */
    protected NativeAdWrapper(Context context, AcbAdRequest adRequest, String tag, int keepAliveDuration) {
        super(new NativeAdHolder(context, adRequest, tag, keepAliveDuration));
        adInfo = adRequest;
    }

    /**
     * Only this constructor sets nativeAd, so setAdRequest and bid pricing take effect only for an
     * ad that is already loaded.
     */
    protected NativeAdWrapper(AcbNativeAd acbAd) {
        super(new NativeAdHolder(acbAd));
        adInfo = acbAd.getVendorConfig();
        nativeAd = acbAd;
    }

    @Override
    public void setAdRequest(AcbAdRequest adRequest) {
        if (nativeAd != null) {
            adInfo = adRequest;
        }
    }

    @Override
    public void setPrice(float price) {
        // Writes to whatever request adInfo holds now; with a loaded ad, getPrice still returns
        // the ad's CPM, so this value is not read back there.
        adInfo.setEcpm(price);
    }

    public AcbNativeAd getNativeAd() {
        return ((NativeAdHolder) getDelegate()).getNativeAd();
    }

    /**
     * With a loaded ad, the ad's own price replaces the request's.
     */
    public float getPrice() {
        if (nativeAd != null) {
            return nativeAd.getCpmInfo();
        }
        return adInfo.getEcpm();
    }

    @Override
    public float getRevenue() {
        // Same rule as getPrice: the ad's CPM when an ad is loaded, otherwise the request's eCPM.
        if (nativeAd != null) {
            return nativeAd.getCpmInfo();
        }
        return adInfo.getEcpm();
    }

    public List<AcbAd> getAds() {
        return ((NativeAdHolder) getDelegate()).getAds();
    }

    public AcbAdRequest getAdInfo() {
        return adInfo;
    }

    @Override
    public void release() {
        ((NativeAdHolder) getDelegate()).setLoadListener(null);
    }
}
