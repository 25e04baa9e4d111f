package net.vallara.loader;

/**
 * The ad types of the core. getType is the config key that holds the type's placements; getGroup
 * is the part of the adapter class name that names the type (net.vallara.ads.adadapter.
 * <Vendor><Group>Adapter.<Vendor><Group>Adapter).
 */
public enum AdType {
    SPLASH("splashAds", "Splash"),
    NATIVE("nativeAds", "Native"),
    INTERSTITIAL("interstitialAds", "Interstitial"),
    REWARDED_VIDEO("rewardedAds", "RewardedVideo"),
    EXPRESS("expressAds", "Banner");

    private final String type;
    private final String group;

    AdType(String type, String group) {
        this.type = type;
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }
}
