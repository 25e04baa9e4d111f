/*
 * Copies one placement's id, width, height, ad format, waterfall timestamp, strategy id and
 * timestamp, and test percentage from PlacementInfo. AdRequest's constructor adds one such entry
 * per request.
 */
package com.ad.adcaffe.Model;

import net.vallara.core.ads.PlacementInfo;

class Imp {
    public String tagid;
    public int w;
    public int h;
    public int adformat;
    public long waterfall_ts;
    public int strategy_id;
    public long strategy_ts;
    public int test_percentage;

    public Imp(PlacementInfo plcmInfo) {
        tagid = plcmInfo.getPlacementId();
        w = plcmInfo.getWidth();
        h = plcmInfo.getHeight();
        adformat = plcmInfo.getAdFormat();
        waterfall_ts = plcmInfo.getWaterfallTs();
        strategy_id = plcmInfo.getStrategyId();
        strategy_ts = plcmInfo.getStrategyTs();
        test_percentage = plcmInfo.getTestPercentage();
    }
}
