/*
 * Process-wide singleton for rewarded-video ads, built on BaseAdManager. It builds
 * RewardedAdLoader instances and narrows loaded results to AcbRewardedAd for them. createAd makes
 * FakeRewardedAd objects. A static array of ad classes is kept, and isRegistered matches it by
 * name.
 */
package net.vallara.rewarded;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeRewardedAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.loader.AdType;
import net.vallara.loader.BaseAdManager;

public class RewardedAdManager extends BaseAdManager {

    private static RewardedAdManager instance;
    private static Class[] adClasses;

    private RewardedAdManager() {
        super(AdType.REWARDED_VIDEO);
    }

    /**
     * Double-checked locking: the first unlocked read skips the lock once the instance exists. The
     * second check inside the lock keeps two threads from each creating one.
     */
    public static RewardedAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager();
                }
            }
        }
        return instance;
    }

    public void onRewardGranted(AcbRewardedAd rewardedAd, String rewardedPlacement) {

    }

    @Exposed
    protected <T extends AcbAd> List<T> filterAds(List<AcbAd> baseAds) {
        List<AcbRewardedAd> rewardedAds = new ArrayList<>();
        for (AcbAd ad : baseAds) {
            if (ad instanceof AcbRewardedAd) {
                rewardedAds.add((AcbRewardedAd) ad);
            }
        }
        return (List<T>) rewardedAds;
    }

    protected AcbAd createAd(String placementName) {
        return new FakeRewardedAd(FakeAdFactory.create(placementName));
    }

    /**
     * The array is static and shared process-wide; a later call replaces the earlier one.
     */
    public void setAdClasses(Class... adClasses) {
        this.adClasses = adClasses;
    }

    @Override
    public RewardedAdLoader createLoader(String placementName) {
        return new RewardedAdLoader(placementName);
    }

    // Checks whether a class with the given name was passed to setAdClasses.
    public boolean isRegistered(String className) {
        // With no classes set, every name is unregistered.
        if (adClasses == null) {
            return false;
        }
        // Compared through Class.getName, so pass the fully qualified name; e.g. a nested class
        // Outer.Inner in package pkg matches only "pkg.Outer$Inner".
        List<String> adClassesList = new ArrayList<>();
        for (Class c : adClasses) {
            adClassesList.add(c.getName());
        }
        return adClassesList.contains(className);
    }


}
