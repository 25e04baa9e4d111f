/*
 * Loads ads for one rewarded placement and reports only the AcbRewardedAd instances. loadAds
 * submits work to the shared executor. There a LoadCallback adapter records the raw list, narrows
 * it through the RewardedAdManager singleton and forwards it to the caller's Listener. Without a
 * listener, load runs with a null callback. The placement's PlacementLoader is looked up once from
 * RewardedAdManager and cached. Placeholders are FakeRewardedAd objects.
 */
package net.vallara.rewarded;

import java.util.List;

import net.vallara.AdsLoadRecorder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbRewardedAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeRewardedAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.loader.PlacementLoader;

public class RewardedAdLoader extends AdLoader {

    public static final String rewardedPlacement = "rewardedAds";

    /**
     * Package-private; instances come from RewardedAdManager.createLoader.
     */
    RewardedAdLoader(String placementName) {
        super(placementName);
    }

    @Exposed
    public void loadAds(final int maxCount, final Listener listener) {
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoadCallback callback = null;
                if (listener != null) {
                    callback = new LoadCallback() {
                        @Override
                        public void onAdsLoaded(AdLoader loader, List<AcbAd> ads) {
                            // Recorded before filtering, so ads in the result that are not
                            // rewarded ads are still counted.
                            AdsLoadRecorder.getInstance().record(placementName, ads);
                            // filterAds returns List<T>; here T is inferred as AcbRewardedAd from
                            // the Listener parameter type.
                            listener.onAdsLoaded((RewardedAdLoader) loader, RewardedAdManager.getInstance().filterAds(ads));
                        }

                        @Override
                        public void onAdsFailed(AdLoader loader, AcbError error) {
                            listener.onAdsFailed((RewardedAdLoader) loader, error);
                        }
                    };
                }
                load(maxCount, callback);
            }
        });

    }

    @Override
    protected AcbAd createPlaceholderAd() {
        return new FakeRewardedAd(FakeAdFactory.create(placementName));
    }

    @Override
    protected synchronized PlacementLoader getRegistry() {
        // Guarded by the method's lock, so concurrent first calls share one registry; later calls
        // return the cached one without asking the manager again.
        if (registry == null) {
            registry = RewardedAdManager.getInstance().getLoader(context, placementName);
        }
        return registry;
    }

    public interface Listener {
        void onAdsLoaded(RewardedAdLoader loader, List<AcbRewardedAd> rewardedAds);

        void onAdsFailed(RewardedAdLoader loader, AcbError error);
    }

}
