/*
 * Passed to BidManager.requestBid to hear the outcome of a bid: an ad object on success, or the
 * failure.
 */
package com.ad.adcaffe.adview;

public interface BidRequestListener {
    void onResponse(AdCaffeAd ad);

    void onFail(Exception e);
}
