package com.ad.adcaffe.adview.utils;

/**
 * The kind of an ad view; its ordinal is the ad format sent in the bid request.
 */
public enum AdCaffeViewType {
    BANNER, INTERSTITIAL, REWARDED_VIDEO, SPLASH, NATIVE
}
