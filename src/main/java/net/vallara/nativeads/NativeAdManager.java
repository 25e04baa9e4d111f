/*
 * Process-wide singleton manager for native ads, built on BaseAdManager with AdType.NATIVE. It
 * creates a NativeAdLoader per placement and narrows mixed result lists to AcbNativeAd for those
 * loaders. createAd supplies FakeNativeAd objects. A static array of classes is kept, and
 * isRegistered checks it by class name. getStandbySession reaches the standby placement's
 * PlacementLoader through the inherited getLoader.
 */
package net.vallara.nativeads;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeNativeAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.etl.AdsContext;
import net.vallara.loader.AdType;
import net.vallara.loader.BaseAdManager;
import net.vallara.loader.PlacementLoader;

public class NativeAdManager extends BaseAdManager {

    /**
     * Placement name that getStandbySession looks up.
     */
    public static final String standbyPlacement = "AcbAdsNativeStandby";

    private static NativeAdManager instance;
    /**
     * Static, so one array is shared by the whole process; it is null until setAdClasses is
     * called.
     */
    private static Class[] adClasses;

    private NativeAdManager() {
        super(AdType.NATIVE);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    @Override
    @Exposed
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> baseAds) {
        List<AcbNativeAd> nativeAds = new ArrayList<>();
        for (AcbAd ad : baseAds) {
            if (ad instanceof AcbNativeAd) {
                nativeAds.add((AcbNativeAd) ad);
            }
        }
        return (List<T>) nativeAds;
    }

    @Override
    protected AcbAd createAd(String placementName) {
        return new FakeNativeAd(FakeAdFactory.create(placementName));
    }

    /**
     * A later call replaces the earlier array; calling with no arguments gives an empty array, so
     * isRegistered then returns false after the loop, not at the null check.
     */
    public void setAdClasses(Class... adClasses) {
        this.adClasses = adClasses;
    }

    @Override
    public NativeAdLoader createLoader(String placementName) {
        return new NativeAdLoader(placementName);
    }

    public PlacementLoader getStandbySession() {
        return getLoader(AdsContext.getContext(), standbyPlacement);
    }

    // Checks whether a class with the given name was passed to setAdClasses.
    public boolean isRegistered(String className) {
        // Before setAdClasses runs, no name is registered.
        if (adClasses == null) {
            return false;
        }
        // Names come from Class.getName, so className must be the fully qualified binary name,
        // with nested classes using '$'. The list is rebuilt on every call.
        List<String> adClassesList = new ArrayList<>();
        for (Class c : adClasses) {
            adClassesList.add(c.getName());
        }
        return adClassesList.contains(className);
    }


}
