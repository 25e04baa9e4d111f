package net.vallara;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbAd;

/**
 * Counts the ads that loads returned per placement, before the managers filter them.
 */
public class AdsLoadRecorder {

    private static final AdsLoadRecorder instance = new AdsLoadRecorder();

    private final Map<String, Integer> counts = new HashMap<>();

    public static AdsLoadRecorder getInstance() {
        return instance;
    }

    public synchronized void record(String placement, List<AcbAd> ads) {
        Integer count = counts.get(placement);
        counts.put(placement, (count == null ? 0 : count) + ads.size());
    }
}
