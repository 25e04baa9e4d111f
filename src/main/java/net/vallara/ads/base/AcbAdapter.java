package net.vallara.ads.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;

/**
 * Base of the vendor adapters. The core creates one adapter per vendor of a placement's waterfall
 * (by reflection, with the constructor (Context, AcbAdRequest)) and calls startLoad. The adapter
 * loads in its onLoad hook and reports with notifyLoadSucceeded or notifyLoadFailed; the first
 * report ends the load, later ones are ignored.
 */
public abstract class AcbAdapter {

    private static final String TAG = "AcbAdapter";

    /** Told when a bidding adapter has its bid; the core then calls onLoad. */
    public interface BidCallback {
        void onBidFinished();
    }

    /** How the core hears the result of a load, on the main thread. */
    public interface LoadListener {
        void onLoadSucceeded(AcbAdapter adapter, List<AcbAd> ads);

        void onLoadFailed(AcbAdapter adapter, AcbError error);
    }

    public Context context;
    public AcbAdRequest adRequest;
    /** Waterfall id and strategy id of the placement, for bidding adapters. */
    public String bidConfig;
    public int bidExtras;
    public BidCallback bidCallback;
    private LoadListener loadListener;
    private volatile boolean finished;

    public AcbAdapter(Context context, AcbAdRequest adRequest) {
        this.context = context;
        this.adRequest = adRequest;
    }

    public AcbAdRequest getAdRequest() {
        return adRequest;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Starts the load on the main thread: applyDefaultConfig, then the vendor SDK's start-up
     * (the adapter class's static initializeSDK) unless isSdkInitialized, then startBidding, and
     * onLoad once the bid is done.
     */
    public void startLoad(LoadListener listener) {
        this.loadListener = listener;
        applyDefaultConfig();
        if (isSdkInitialized()) {
            bidThenLoad();
            return;
        }
        try {
            getClass().getMethod("initializeSDK", Application.class, Runnable.class).invoke(null, AdsContext.getApplication(), new Runnable() {
                @Override
                public void run() {
                    AcbExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isSdkInitialized()) {
                                bidThenLoad();
                            } else {
                                notifyLoadFailed(AcbError.create(adRequest.getNotInitErrorCode()));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            notifyLoadFailed(AcbError.create(adRequest.getNotInitErrorCode(), "initializeSDK failed: " + e));
        }
    }

    private void bidThenLoad() {
        bidCallback = new BidCallback() {
            @Override
            public void onBidFinished() {
                AcbExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (finished) {
                            return;
                        }
                        try {
                            onLoad();
                        } catch (Throwable t) {
                            notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(t)));
                        }
                    }
                });
            }
        };
        startBidding();
    }

    /** Load hook: asks the vendor SDK for ads. */
    public abstract void onLoad();

    /** Hook for the adapter's defaults (AcbAdRequest.setCacheConfig). */
    public void applyDefaultConfig() {
    }

    protected boolean isSdkInitialized() {
        return true;
    }

    /** Bid hook of bidding adapters, which call bidCallback when the bid is in; others load at once. */
    protected void startBidding() {
        BidCallback callback = bidCallback;
        bidCallback = null;
        if (callback != null) {
            callback.onBidFinished();
        }
    }

    public void notifyBidSucceeded(double price) {
        adRequest.setEcpm((float) price);
    }

    public void notifyBidFailed(AcbError error) {
        notifyLoadFailed(error);
    }

    public void notifyLoadStarted() {
        AcbLog.debug(TAG, "load started: " + adRequest.getVendorName() + " " + adRequest.getPlacementName());
    }

    public void notifyLoadSucceeded(List<? extends AcbAd> ads) {
        final List<AcbAd> result = ads == null ? new ArrayList<AcbAd>() : new ArrayList<AcbAd>(ads);
        finish(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    loadListener.onLoadFailed(AcbAdapter.this, AcbError.create(20));
                } else {
                    loadListener.onLoadSucceeded(AcbAdapter.this, result);
                }
            }
        });
    }

    public void notifyLoadFailed(final AcbError error) {
        finish(new Runnable() {
            @Override
            public void run() {
                loadListener.onLoadFailed(AcbAdapter.this, error);
            }
        });
    }

    private void finish(final Runnable report) {
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (loadListener != null) {
                    report.run();
                }
            }
        });
    }

    /** Called by the core once the load has ended; overrides call super. */
    public void release() {
        finished = true;
        loadListener = null;
    }
}
