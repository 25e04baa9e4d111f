package net.vallara.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.analytics.AdEventReporter;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.nativeads.wrapper.NetworkStates;

/**
 * Loads the ads of one placement and caches them. While an AdLoader waits (attachLoader) or the
 * cache holds fewer ads than preloading asks for, it runs the placement's waterfall on the main
 * thread: for each vendor in turn it finds the adapter class by name,
 * net.vallara.ads.adadapter.<Vendor><Group>Adapter.<Vendor><Group>Adapter (Vendor = the config's
 * vendor name capitalised), asks its static initSDK(Context), creates it and loads with the
 * placement's timeout. A vendor with no adapter class, a refusing initSDK, a failed load or a
 * timeout passes the turn to the next; when none is left, the waiting loaders fail with the last
 * vendor's error. Each vendor's answer is reported as an ETL fetch event. The number of cached ads is kept (AdEventReporter.updateAdsCount), so that ads
 * a previous run left unused are reported when the placement's loader is made again.
 */
public class PlacementLoader {

    private static final String TAG = "PlacementLoader";
    private static final String ADAPTER_PACKAGE = "net.vallara.ads.adadapter.";

    private final Context context;
    private final PlacementRegistry registry;
    private final Handler handler = AcbExecutors.getInstance().getMainHandler();
    private final List<AcbAd> cache = new ArrayList<>();
    private final List<AdLoader> loaders = new ArrayList<>();
    private volatile AcbPlacementEntry entry;
    private int preloadCount;
    private boolean running;
    private boolean stopped;
    private int nextIndex;
    private AcbAdapter adapter;
    private AcbError lastError;

    private final Runnable nextVendor = new Runnable() {
        @Override
        public void run() {
            loadNextVendor();
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                onVendorFailed(adapter, AcbError.create(4, adapter.getAdRequest().getVendorName() + " load timeout"));
            }
        }
    };

    private final AcbAdapter.LoadListener vendorListener = new AcbAdapter.LoadListener() {
        @Override
        public void onLoadSucceeded(AcbAdapter source, List<AcbAd> ads) {
            if (source != adapter) {
                return;
            }
            reportFetch(source, ads);
            endVendor();
            cacheAds(ads);
            for (AdLoader loader : new ArrayList<>(loaders)) {
                if (loader.fetchMore() <= 0) {
                    loaders.remove(loader);
                }
            }
            loadNextVendor();
        }

        @Override
        public void onLoadFailed(AcbAdapter source, AcbError error) {
            onVendorFailed(source, error);
        }
    };

    PlacementLoader(Context context, AcbPlacementEntry entry, PlacementRegistry registry) {
        this.context = context;
        this.entry = entry;
        this.registry = registry;
        AdEventReporter.reportDeadAds(entry);
    }

    public AcbPlacementEntry getEntry() {
        return entry;
    }

    void updateEntry(AcbPlacementEntry newEntry) {
        if (newEntry != null) {
            entry = newEntry;
        }
    }

    /** Takes up to count unexpired ads from the cache; with preload, refills the cache after. */
    public synchronized List<AcbAd> fetchAds(int count, boolean preload, String placement) {
        List<AcbAd> ads = new ArrayList<>();
        Iterator<AcbAd> iterator = cache.iterator();
        while (iterator.hasNext() && ads.size() < count) {
            AcbAd ad = iterator.next();
            iterator.remove();
            if (ad.isExpired()) {
                ad.release();
            } else {
                ads.add(ad);
            }
        }
        AdEventReporter.updateAdsCount(entry, cache.size());
        if (preload) {
            preload(entry.getPreloadCount());
        }
        return ads;
    }

    public synchronized void cacheAds(List<AcbAd> ads) {
        cache.addAll(ads);
        AdEventReporter.updateAdsCount(entry, cache.size());
    }

    /** Releases every cached ad. */
    synchronized void clearCache() {
        for (AcbAd ad : cache) {
            ad.release();
        }
        cache.clear();
        AdEventReporter.updateAdsCount(entry, 0);
    }

    /** Loads until the cache holds count ads. */
    public void preload(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                preloadCount = count;
                startWaterfall();
            }
        });
    }

    /** The loader waits for ads; it takes them with fetchMore or is failed with failImmediately. */
    void attachLoader(Context context, AdLoader loader) {
        if (!loaders.contains(loader)) {
            loaders.add(loader);
        }
        startWaterfall();
    }

    void detachLoader(AdLoader loader) {
        loaders.remove(loader);
    }

    void onActivity(Activity activity) {
        if (entry.isPreloadEnabled()) {
            preload(entry.getPreloadCount());
        }
    }

    void stop() {
        stopped = true;
        if (adapter != null) {
            endVendor();
        }
        clearCache();
        registry.removeLoader(this);
    }

    private synchronized boolean needsAds() {
        return !loaders.isEmpty() || cache.size() < preloadCount;
    }

    private void startWaterfall() {
        if (running || stopped || !needsAds()) {
            return;
        }
        running = true;
        nextIndex = 0;
        lastError = null;
        handler.post(nextVendor);
    }

    private void loadNextVendor() {
        List<AcbAdRequest> requests = entry.getRequests();
        if (stopped || !needsAds()) {
            running = false;
            return;
        }
        if (nextIndex >= requests.size()) {
            running = false;
            AcbError error = lastError != null ? lastError : AcbError.create(20);
            for (AdLoader loader : new ArrayList<>(loaders)) {
                loader.failImmediately(error);
            }
            loaders.clear();
            return;
        }
        AcbAdRequest request = requests.get(nextIndex++);
        adapter = createAdapter(request);
        if (adapter == null) {
            handler.post(nextVendor);
            return;
        }
        handler.postDelayed(timeout, entry.getConfig().getTimeout());
        adapter.startLoad(vendorListener);
    }

    private void onVendorFailed(AcbAdapter source, AcbError error) {
        if (source != adapter) {
            return;
        }
        AcbLog.debug(TAG, entry.getName() + ": " + AcbError.reasonOf(error));
        reportFetch(source, new ArrayList<AcbAd>());
        endVendor();
        lastError = error;
        loadNextVendor();
    }

    /** The fetch event of the vendor at the waterfall index just tried; LOADING while a loader waits. */
    private void reportFetch(AcbAdapter source, List<AcbAd> ads) {
        EtlParamsUtils.uploadAdEvents(entry.getName(), nextIndex - 1, source.getAdRequest().getVendorName(), ads, 0,
                loaders.isEmpty() ? NetworkStates.NetworkState.IDLE : NetworkStates.NetworkState.LOADING);
    }

    private void endVendor() {
        handler.removeCallbacks(timeout);
        adapter.release();
        adapter = null;
    }

    /** The adapter of the request's vendor, or null (with lastError set) where there is none. */
    private AcbAdapter createAdapter(AcbAdRequest request) {
        String vendor = request.getVendorName();
        String name = vendor.isEmpty() ? "" : vendor.charAt(0) + vendor.substring(1).toLowerCase(Locale.ENGLISH);
        name = name + entry.getGroup() + "Adapter";
        try {
            Class<?> adapterClass = Class.forName(ADAPTER_PACKAGE + name + "." + name);
            if (!(Boolean) adapterClass.getMethod("initSDK", Context.class).invoke(null, context)) {
                lastError = AcbError.create(20, name + ".initSDK refused");
                return null;
            }
            AcbAdapter created = (AcbAdapter) adapterClass.getConstructor(Context.class, AcbAdRequest.class).newInstance(context, request);
            created.bidConfig = request.getWaterfallId();
            created.bidExtras = entry.getStrategyId();
            return created;
        } catch (ClassNotFoundException e) {
            lastError = AcbError.create(20, "No adapter " + name);
        } catch (Exception e) {
            lastError = AcbError.create(20, name + ": " + e);
        }
        AcbLog.debug(TAG, entry.getName() + ": " + lastError.getMessage());
        return null;
    }
}
