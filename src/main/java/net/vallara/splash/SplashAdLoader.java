/*
 * Loads ads for one splash placement and hands them to a Listener as plain AcbAd lists. loadAds
 * works like the other loaders: on the shared executor, a LoadCallback records the raw result,
 * runs it through SplashAdManager.filterAds and forwards it. No placeholder ad is offered. The
 * PlacementLoader is taken from SplashAdManager once and cached.
 */
package net.vallara.splash;

import java.util.List;

import net.vallara.AdsLoadRecorder;
import net.vallara.ads.base.AcbAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.loader.PlacementLoader;

public class SplashAdLoader extends AdLoader {

    SplashAdLoader(String placementName) {
        super(placementName);
    }

    @Exposed
    public void loadAds(final int maxCount, final Listener listener) {
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null listener leaves the callback null; load is still called.
                LoadCallback callback = null;
                if (listener != null) {
                    callback = new LoadCallback() {
                        @Override
                        public void onAdsLoaded(AdLoader loader, List<AcbAd> ads) {
                            AdsLoadRecorder.getInstance().record(placementName, ads);
                            // The manager's filter keeps every non-null entry, so the listener
                            // sees the recorded list minus any nulls.
                            listener.onAdsLoaded((SplashAdLoader) loader, SplashAdManager.getInstance().filterAds(ads));
                        }

                        @Override
                        public void onAdsFailed(AdLoader loader, AcbError error) {
                            listener.onAdsFailed((SplashAdLoader) loader, error);
                        }
                    };
                }

                load(maxCount, callback);
            }
        });
    }

    @Override
    protected AcbAd createPlaceholderAd() {
        // There is no fake splash ad, so the placeholder is null.
        return null;
    }

    @Override
    protected synchronized PlacementLoader getRegistry() {
        // Checked under the method's lock, so the manager is asked only once per loader.
        if (registry == null) {
            registry = SplashAdManager.getInstance().getLoader(context, placementName);
        }
        return registry;
    }

    public interface Listener {
        void onAdsLoaded(SplashAdLoader loader, List<AcbAd> ads);

        void onAdsFailed(SplashAdLoader loader, AcbError error);
    }
}
