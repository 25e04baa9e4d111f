/*
 * Loads express ads for one placement and hands them to callers as AcbNativeExpressAd objects.
 * loadAds schedules a runnable on AcbExecutors, and that runnable calls the inherited load with a
 * forwarder. On success the forwarder converts the raw AcbAd list through wrapAds and wrapAd
 * before calling the caller's LoadCallback; on failure it passes the error through unchanged. The
 * placement registry is fetched lazily from the AcbExpressAdManager singleton, then cached and
 * reused for the entry that each wrapped ad receives.
 */
package net.vallara.express.loader;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.ads.fake.FakeNativeAd;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AcbPlacementEntry;
import net.vallara.loader.AdLoader;
import net.vallara.loader.PlacementLoader;
import net.vallara.express.loader.wrapper.ExpressWrappedAd;

public class ExpressAdLoader extends AdLoader {
    public ExpressAdLoader(String placementName) {
        super(placementName);
    }

    /**
     * Returns the ad itself if it is already a native ad, wraps a raw ad, and returns null otherwise.
     */
    static AcbNativeExpressAd wrapAd(AcbAd ad, AcbPlacementEntry entry) {
        if (ad != null) {
            if (ad instanceof AcbNativeExpressAd) {
                return (AcbNativeExpressAd) ad;
            } else if (ad instanceof AcbNativeAd) {
                return new ExpressWrappedAd((AcbNativeAd) ad, entry);
            } else {
                return null;
            }
        }
        return null;
    }

    @Exposed
    private List<AcbNativeExpressAd> wrapAds(List<AcbAd> rawAds) {
        List<AcbNativeExpressAd> ads = new ArrayList<AcbNativeExpressAd>();
            for (AcbAd rawAd : rawAds) {
                if (rawAd != null) {
                    AcbNativeExpressAd nativeAd = wrapAd(rawAd, getRegistry().getEntry());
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
    @Exposed
    public void loadAds(final int count, final LoadCallback callback) {
        // Runs the load through AcbExecutors on the main looper; the base load posts its work, so
        // loadAds returns before any result or failure is delivered.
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
                // With a null caller callback the forwarder stays null, and load is called with a
                // null callback.
                ResultForwarder forwarder = null;
                if (callback != null) {
                    forwarder = new ResultForwarder(this);
                }
                // The forwarder is an AdLoader.LoadCallback for the inherited load.
                loader.load(count, forwarder);
            }

            /**
             * Reads the caller's callback and the loader through the enclosing runnable, which
             * ties each forwarder to exactly one loadAds request.
             */
            class ResultForwarder implements AdLoader.LoadCallback {
                final LoadRunnable runnable;

                ResultForwarder(LoadRunnable r) {
                    this.runnable = r;
                }

                @Override
                public void onAdsLoaded(AdLoader adLoader, List<AcbAd> list) {
                    // Casts the reporting loader to ExpressAdLoader and wraps the raw list on
                    // whichever thread the base load reports from, then hands the express list to
                    // the caller.
                    runnable.callback.onAdsLoaded((ExpressAdLoader) adLoader,
                            runnable.loader.wrapAds(list));
                }

                @Override
                public void onAdsFailed(AdLoader adLoader, AcbError error) {
                    runnable.callback.onAdsFailed((ExpressAdLoader) adLoader, error);
                }
            }
        }
        // The runnable captures this loader, the callback and the count as they are at call time,
        // and uses them when it runs.
        AcbExecutors.getInstance().execute(new LoadRunnable(this, callback, count));
    }

    @Override
    protected AcbAd createPlaceholderAd() {
        // Placeholders use the same kind of fake native ad as the manager's createAd, built from
        // this loader's placement name.
        return new FakeNativeAd(FakeAdFactory.create(placementName));
    }

    @Override
    protected synchronized PlacementLoader getRegistry() {
        if (registry == null) {
            registry = AcbExpressAdManager.getInstance().getLoader(context, placementName);
        }
        return registry;
    }

    /**
     * Callback for express results: onAdsLoaded receives the list built by wrapAds, and
     * onAdsFailed receives the base error unchanged.
     */
    public interface LoadCallback {

        void onAdsLoaded(ExpressAdLoader loader, List<AcbNativeExpressAd> nativeAds);

        void onAdsFailed(ExpressAdLoader loader, AcbError error);
    }
}
