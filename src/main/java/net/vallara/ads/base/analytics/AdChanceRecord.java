package net.vallara.ads.base.analytics;

/**
 * One chance to show an ad at a placement, from its start, as AdEventReporter and
 * EtlParamsUtils.logAdChance report it.
 */
public class AdChanceRecord {
    public final String key;
    public final String type;
    public final String source;
    public final String adType;
    public final String adChance;
    public final long startTime = System.currentTimeMillis();

    public AdChanceRecord(String placementName, String adType) {
        this.key = placementName;
        this.adChance = placementName;
        this.type = adType;
        this.source = adType;
        this.adType = adType;
    }
}
