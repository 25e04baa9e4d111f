package net.vallara.splash;

import java.util.List;

import net.vallara.AdsLoadRecorder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbBaseAd;
import net.vallara.sdk.common.annotation.SdkApi;
import net.vallara.etl.AcbError;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.sdk.loader.AdRegistry;

/**
 * Loader for a splash placement. Results reach the listener filtered to AcbAd.
 */
public class SplashAdLoader extends AdLoader {

    SplashAdLoader(String placementName) {
        super(placementName);
    }

    /**
     * Runs the load on an AcbExecutors thread and returns at once. A null listener still loads.
     */
    @SdkApi
    public void loadAds(final int maxCount, final Listener listener) {
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoadCallback callback = null;
                if (listener != null) {
                    callback = new LoadCallback() {
                        @Override
                        public void onAdsLoaded(AdLoader loader, List<AcbBaseAd> ads) {
                            // Records the unfiltered ads first, so every returned ad is counted.
                            AdsLoadRecorder.getInstance().record(placementName, ads);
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
    protected AcbBaseAd createPlaceholderAd() {
        // Splash has no placeholder ad, unlike the native and rewarded loaders.
        return null;
    }

    @Override
    protected synchronized AdRegistry getRegistry() {
        // Built lazily under the lock, then reused.
        if (registry == null) {
            registry = SplashAdManager.getInstance().obtainRegistry(context, placementName);
        }
        return registry;
    }

    public interface Listener {
        void onAdsLoaded(SplashAdLoader loader, List<AcbAd> ads);

        void onAdsFailed(SplashAdLoader loader, AcbError error);
    }
}
