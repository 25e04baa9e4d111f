package net.vallara.nativeads;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbBaseAd;
import net.vallara.ads.base.AcbNativeAdItem;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeNativeAd;
import net.vallara.sdk.common.annotation.SdkApi;
import net.vallara.etl.AdsContext;
import net.vallara.sdk.loader.AdRegistry;
import net.vallara.sdk.loader.AdType;
import net.vallara.sdk.loader.BaseAdManager;

/**
 * Process-wide manager for AdType.NATIVE. getInstance is synchronized, so every caller gets the
 * same instance.
 */
public class NativeAdManager2 extends BaseAdManager {

    /**
     * Placement name used by getStandbySession.
     */
    public static final String standbyPlacement = "AcbAdsNativeStandby";

    private static NativeAdManager2 instance;
    private static Class[] adClasses;

    private NativeAdManager2() {
        super(AdType.NATIVE);
    }

    public static synchronized NativeAdManager2 getInstance() {
        if (instance == null) {
            instance = new NativeAdManager2();
        }
        return instance;
    }

    @Override
    @SdkApi
    protected <T extends AcbBaseAd> List<T> filterAds(List<AcbBaseAd> baseAds) {
        List<AcbNativeAdItem> nativeAds = new ArrayList<>();
        for (AcbBaseAd ad : baseAds) {
            if (ad instanceof AcbNativeAdItem) {
                nativeAds.add((AcbNativeAdItem) ad);
            }
        }
        return (List<T>) nativeAds;
    }

    @Override
    protected AcbBaseAd createAd(String placementName) {
        return new FakeNativeAd(FakeAdFactory.create(placementName));
    }

    /**
     * adClasses is static, so each call replaces the list for every caller.
     */
    public void setAdClasses(Class... adClasses) {
        this.adClasses = adClasses;
    }

    @Override
    public NativeAdLoader createLoader(String placementName) {
        return new NativeAdLoader(placementName);
    }

    public AdRegistry getStandbySession() {
        return obtainRegistry(AdsContext.getContext(), standbyPlacement);
    }

    // Checks whether a class with the given name was passed to setAdClasses.
    public boolean isRegistered(String className) {
        // Nothing counts as registered until setAdClasses is called. Names must match the fully
        // qualified form from Class.getName.
        if (adClasses == null) {
            return false;
        }
        List<String> adClassesList = new ArrayList<>();
        for (Class c : adClasses) {
            adClassesList.add(c.getName());
        }
        return adClassesList.contains(className);
    }


}
