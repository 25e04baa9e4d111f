package net.vallara.nativeads.wrapper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;

/**
 * The native ad of a NativeAdWrapper: one already loaded, or none for a request.
 */
class NativeAdHolder {
    private final AcbNativeAd nativeAd;

    NativeAdHolder(Context context, AcbAdRequest adRequest, String tag, int keepAliveDuration) {
        this.nativeAd = null;
    }

    NativeAdHolder(AcbNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    AcbNativeAd getNativeAd() {
        return nativeAd;
    }

    List<AcbAd> getAds() {
        List<AcbAd> ads = new ArrayList<>();
        if (nativeAd != null) {
            ads.add(nativeAd);
        }
        return ads;
    }

    /** The holder loads nothing itself, so there is no listener to keep. */
    void setLoadListener(Object loadListener) {
    }
}
