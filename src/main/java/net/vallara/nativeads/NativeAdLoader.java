package net.vallara.nativeads;

import java.util.List;

import net.vallara.AdsLoadRecorder;
import net.vallara.ads.base.AcbBaseAd;
import net.vallara.ads.base.AcbNativeAdItem;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeNativeAd;
import net.vallara.sdk.common.annotation.SdkApi;
import net.vallara.etl.AcbError;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.sdk.loader.AdRegistry;

/**
 * Loader for one native placement. Results reach the listener filtered down to AcbNativeAdItem.
 */
public class NativeAdLoader extends AdLoader {
    NativeAdLoader(String placementName) {
        super(placementName);
    }

    /**
     * Returns at once and runs the load on an AcbExecutors thread. With a null listener the load
     * still runs, with a null callback.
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
                            // Records the unfiltered list before filtering, so ads that are not
                            // AcbNativeAdItem are still counted.
                            AdsLoadRecorder.getInstance().record(placementName, ads);
                            List<AcbNativeAdItem> nativeAds = NativeAdManager2.getInstance().filterAds(ads);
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
    protected AcbBaseAd createPlaceholderAd() {
        return new FakeNativeAd(FakeAdFactory.create(placementName));
    }

    @Override
    protected synchronized AdRegistry getRegistry() {
        // Created lazily under the lock, so concurrent callers share one registry from
        // NativeAdManager2.
        if (registry == null) {
            registry = NativeAdManager2.getInstance().obtainRegistry(context, placementName);
        }
        return registry;
    }

    public interface Listener {
        void onAdsLoaded(NativeAdLoader loader, List<AcbNativeAdItem> ads);

        void onAdsFailed(NativeAdLoader loader, AcbError error);
    }
}
