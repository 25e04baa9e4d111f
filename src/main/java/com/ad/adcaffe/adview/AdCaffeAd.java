package com.ad.adcaffe.adview;

/**
 * An ad object of this SDK that a bid returns: a banner, interstitial, rewarded video, splash or
 * native ad.
 */
public interface AdCaffeAd {
}
