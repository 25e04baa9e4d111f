/*
 * Holds the five values of an ad slot, fixed at construction and exposed only through getters, so
 * an instance never changes once made. The constructor takes values as given: a null id or a zero
 * or negative size is stored unchecked.
 */
package net.vallara.core.ads;

/**
 * The slot an ad is requested for: placement id, size and ad format, and the strategy that
 * asks for it.
 */
public class PlacementInfo {
    private final String placementId;
    private final int width;
    private final int height;
    private final int adFormat;
    private final int strategyId;

    public PlacementInfo(String placementId, int width, int height, int adFormat, int strategyId) {
        this.placementId = placementId;
        this.width = width;
        this.height = height;
        this.adFormat = adFormat;
        this.strategyId = strategyId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAdFormat() {
        return adFormat;
    }

    /**
     * Always 0, as are getStrategyTs and getTestPercentage; the constructor takes no value for any
     * of the three.
     */
    public long getWaterfallTs() {
        return 0;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public long getStrategyTs() {
        return 0;
    }

    public int getTestPercentage() {
        return 0;
    }
}
