package net.vallara.express.loader;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.BaseAd;
import net.vallara.ads.base.NativeAd;
import net.vallara.ads.base.RawAd;
import net.vallara.ads.fake.FakeRawAd;
import net.vallara.ads.fake.FakeRequest;
import net.vallara.express.common.annotation.AdLoaderMethod;
import net.vallara.express.common.utils.AdError;
import net.vallara.express.common.utils.AdExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.express.core.LoaderRegistry;
import net.vallara.express.core.PlacementEntry;
import net.vallara.express.loader.wrapper.ExpressWrappedAd;

public class ExpressAdLoader extends AdLoader {
    public ExpressAdLoader(String placementName) {
        super(placementName);
    }

    /**
     * Returns the ad itself if it is already a native ad, wraps a raw ad, and returns null otherwise.
     */
    static NativeAd wrapAd(BaseAd ad, PlacementEntry entry) {
        if (ad != null) {
            if (ad instanceof NativeAd) {
                return (NativeAd) ad;
            } else if (ad instanceof RawAd) {
                return new ExpressWrappedAd((RawAd) ad, entry);
            } else {
                return null;
            }
        }
        return null;
    }

    @AdLoaderMethod
    private List<NativeAd> reportLoadSuccess(List<BaseAd> rawAds) {
        List<NativeAd> ads = new ArrayList<NativeAd>();
            // Null entries are dropped and the rest keep their input order, so an empty input
            // gives an empty list.
            for (BaseAd rawAd : rawAds) {
                if (rawAd != null) {
                    NativeAd nativeAd = wrapAd(rawAd, getRegistry().getPlacementEntry());
                    ads.add(nativeAd);
                }
            }
        return ads;

    }

    /**
     * Load multiple ads.
     *
     * @param count How many ads you want to get at a time.
     */
    @AdLoaderMethod
    public void loadAds(final int count, final LoadCallback callback) {
        // Runs the load on the AdExecutors pool, so loadAds returns before any result or failure
        // is delivered.
        class LoadRunnable implements Runnable {
            final ExpressAdLoader loader;
            final LoadCallback callback;
            final int count;

            LoadRunnable(ExpressAdLoader loader, LoadCallback callback, int count) {
                this.loader = loader;
                this.callback = callback;
                this.count = count;
            }

            @Override
            public void run() {
                ResultForwarder forwarder = null;
                // With no callback the load still runs, but a null forwarder is passed on, so its
                // results go nowhere.
                if (callback != null) {
                    forwarder = new ResultForwarder(this);
                }
                // The forwarder is typed as AdLoader.LoadCallback, so this resolves to the
                // inherited overload and does not recurse into this method.
                loader.loadAds(count, forwarder);
            }

            class ResultForwarder implements AdLoader.LoadCallback {
                final LoadRunnable runnable;

                ResultForwarder(LoadRunnable r) {
                    this.runnable = r;
                }

                @Override
                public void onAdsLoaded(AdLoader modularAdLoader, List<BaseAd> list) {
                    // The cast assumes the base loader reports this ExpressAdLoader as the source;
                    // any other loader type throws ClassCastException.
                    runnable.callback.onAdsLoaded((ExpressAdLoader) modularAdLoader,
                            runnable.loader.reportLoadSuccess(list));
                }

                @Override
                public void onAdsFailed(AdLoader modularAdLoader, AdError error) {
                    runnable.callback.onAdsFailed((ExpressAdLoader) modularAdLoader, error);
                }
            }
        }
        AdExecutors.getInstance().execute(new LoadRunnable(this, callback, count));
    }

    @Override
    protected BaseAd createPlaceholderAd() {
        return new FakeRawAd(FakeRequest.create(placementName));
    }

    @Override
    protected synchronized LoaderRegistry getRegistry() {
        // Resolved once per loader on first use; synchronized so concurrent callers share a single
        // registry.
        if (registry == null) {
            registry = ExpressAdManager2.getInstance().getRegistry(context, placementName);
        }
        return registry;
    }

    public interface LoadCallback {

        void onAdsLoaded(ExpressAdLoader loader, List<NativeAd> nativeAds);

        void onAdsFailed(ExpressAdLoader loader, AdError error);
    }
}
