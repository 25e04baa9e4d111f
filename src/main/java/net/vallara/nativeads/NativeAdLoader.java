/*
 * Loads ads for one native placement and gives the caller only the native ones. loadAds wraps the
 * caller's Listener in a LoadCallback. That callback records the raw result, filters it through
 * the NativeAdManager singleton and casts the generic loader back to NativeAdLoader. The inherited
 * load does the loading. getRegistry fetches the placement's PlacementLoader from NativeAdManager
 * once and caches it in the inherited registry field, and createPlaceholderAd supplies a
 * FakeNativeAd.
 */
package net.vallara.nativeads;

import java.util.List;

import net.vallara.AdsLoadRecorder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeNativeAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.loader.PlacementLoader;

/**
 * Loader for one native placement. Results reach the listener filtered down to AcbNativeAd.
 */
public class NativeAdLoader extends AdLoader {
    /**
     * Package-private, so outside code gets instances through NativeAdManager.createLoader.
     */
    NativeAdLoader(String placementName) {
        super(placementName);
    }

    @Exposed
    public void loadAds(final int maxCount, final Listener listener) {
        // Building the callback and calling load are handed to the shared executor rather than
        // done inline in loadAds.
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With a null listener the callback stays null, and load is still called with it.
                LoadCallback callback = null;

                if (listener != null) {
                    callback = new LoadCallback() {
                        @Override
                        public void onAdsLoaded(AdLoader loader, List<AcbAd> ads) {
                            // Records the unfiltered list before filtering, so ads that are not
                            // AcbNativeAd are still counted.
                            AdsLoadRecorder.getInstance().record(placementName, ads);
                            List<AcbNativeAd> nativeAds = NativeAdManager.getInstance().filterAds(ads);
                            // The cast gives the listener the typed loader rather than the base
                            // AdLoader.
                            listener.onAdsLoaded((NativeAdLoader) loader, nativeAds);
                        }

                        @Override
                        public void onAdsFailed(AdLoader loader, AcbError error) {
                            listener.onAdsFailed((NativeAdLoader) loader, error);
                        }
                    };
                }
                load(maxCount, callback);
            }
        });
    }

    @Override
    protected AcbAd createPlaceholderAd() {
        // The fake ad is built from this loader's placement name.
        return new FakeNativeAd(FakeAdFactory.create(placementName));
    }

    @Override
    protected synchronized PlacementLoader getRegistry() {
        // Created lazily under the lock, so concurrent callers share one registry from
        // NativeAdManager.
        if (registry == null) {
            registry = NativeAdManager.getInstance().getLoader(context, placementName);
        }
        return registry;
    }

    public interface Listener {
        void onAdsLoaded(NativeAdLoader loader, List<AcbNativeAd> ads);

        void onAdsFailed(NativeAdLoader loader, AcbError error);
    }
}
