/*
 * Keeps, for each placement id, the adapter that is loading and the ad that is showing, so that an
 * SDK which reports events only by placement id can reach them. Both maps are guarded by the
 * manager's own lock. loadAd and showAd register their entry before calling the vendor hooks, so
 * events raised during those hooks already find a target. releaseAd and releaseAdapter drop an
 * entry only if it still belongs to the caller. Ad events pass through AcbExecutors.
 */
package net.vallara.ads.base;

import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AdsContext;

/**
 * Base of a vendor's rewarded video manager, for SDKs that keep one ad per placement id: it
 * remembers the adapter that loads and the ad that shows under each id, and passes the SDK's
 * events (notify*) on to them on the main thread.
 */
public abstract class AcbRewardedAdManager {

    /** The adapter of a load; it makes the ad once the SDK has one. */
    public interface RewardedAdapter {
        RewardedAd createAd(AcbAdRequest adRequest);
    }

    /** The ad of a show. */
    public interface RewardedAd {
        void onShown();

        void onClicked();

        void onClosed();

        void onRewarded();

        void onError(AcbError error);
    }

    /**
     * Keyed by placement id: a second load or show under the same id replaces the earlier entry,
     * which then hears no more events.
     */
    private final Map<String, RewardedAdapter> adapters = new HashMap<>();
    private final Map<String, RewardedAd> ads = new HashMap<>();

    /** Starts the vendor SDK, then runs done. */
    protected void initSdk(Application application, Handler handler, Runnable done) {
        // The default runs done at once on the calling thread; overrides may start the SDK and
        // call done later.
        done.run();
    }

    public boolean isAvailable() {
        return true;
    }

    protected abstract void onLoadAd(String placement, RewardedAdapter adapter);

    protected abstract void onShowAd(String placement, RewardedAd ad);

    protected void onReleaseAd(String placement, RewardedAd ad) {
    }

    protected void onReleaseAdapter(String placement, RewardedAdapter adapter) {
    }

    public void loadAd(final String placement, final RewardedAdapter adapter) {
        synchronized (this) {
            // Registered before the availability check so that the failure below reaches this
            // adapter through adapterOf.
            adapters.put(placement, adapter);
        }
        if (!isAvailable()) {
            // Code 20 is the no-fill error.
            notifyLoadFailed(placement, AcbError.create(20));
            return;
        }
        initSdk(AdsContext.getApplication(), AcbExecutors.getInstance().getMainHandler(), new Runnable() {
            @Override
            public void run() {
                onLoadAd(placement, adapter);
            }
        });
    }

    public void showAd(String placement, RewardedAd ad) {
        synchronized (this) {
            ads.put(placement, ad);
        }
        onShowAd(placement, ad);
    }

    public void releaseAd(String placement, RewardedAd ad) {
        synchronized (this) {
            // Identity check: a late release of an older ad must not remove a newer ad that took
            // the same placement id.
            if (ads.get(placement) == ad) {
                ads.remove(placement);
            }
        }
        onReleaseAd(placement, ad);
    }

    public void releaseAdapter(String placement, RewardedAdapter adapter) {
        synchronized (this) {
            // Same identity rule as releaseAd, applied to adapters.
            if (adapters.get(placement) == adapter) {
                adapters.remove(placement);
            }
        }
        onReleaseAdapter(placement, adapter);
    }

    /** The SDK has an ad for the placement: the adapter makes it and delivers it. */
    public void notifyLoaded(String placement) {
        RewardedAdapter adapter = adapterOf(placement);
        if (adapter != null) {
            // Every RewardedAdapter given to loadAd must also be an AcbAdapter, and its createAd
            // must return an AcbAd, or these casts throw.
            AcbAdapter acbAdapter = (AcbAdapter) adapter;
            List<AcbAd> loaded = new ArrayList<>();
            loaded.add((AcbAd) adapter.createAd(acbAdapter.getAdRequest()));
            // AcbAdapter acts only on the first report of a load, so a repeated notifyLoaded for
            // the same load has no effect.
            acbAdapter.notifyLoadSucceeded(loaded);
        }
    }

    public void notifyLoadFailed(String placement, AcbError error) {
        RewardedAdapter adapter = adapterOf(placement);
        if (adapter != null) {
            ((AcbAdapter) adapter).notifyLoadFailed(error);
        }
    }

    public void notifyShown(String placement) {
        // Event codes for onAd: 0 shown, 1 clicked, 2 closed, 3 rewarded.
        onAd(placement, 0);
    }

    public void notifyClicked(String placement) {
        onAd(placement, 1);
    }

    public void notifyClosed(String placement) {
        onAd(placement, 2);
    }

    public void notifyRewarded(String placement) {
        onAd(placement, 3);
    }

    private synchronized RewardedAdapter adapterOf(String placement) {
        return adapters.get(placement);
    }

    private void onAd(final String placement, final int event) {
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RewardedAd ad;
                // The ad is looked up when the task runs, so an ad released between the SDK event
                // and the task gets nothing.
                synchronized (AcbRewardedAdManager.this) {
                    ad = ads.get(placement);
                }
                if (ad == null) {
                    return;
                }
                if (event == 0) {
                    ad.onShown();
                } else if (event == 1) {
                    ad.onClicked();
                } else if (event == 2) {
                    ad.onClosed();
                } else {
                    ad.onRewarded();
                }
            }
        });
    }
}
