package com.ad.adcaffe.network;

import android.os.Handler;
import android.os.Looper;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.AdRequest;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeViewType;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.vallara.core.ads.PlacementInfo;

/**
 * Asks the ad server for a bid: posts the AdRequest of a placement to OFFLINE_AD_URL and reads the
 * first ad of the reply.
 */
public class BidManager {
    private static final BidManager INSTANCE = new BidManager();
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BidManager getInstance() {
        return INSTANCE;
    }

    public AdUrlHolder getBid(String placementId) throws IOException {
        return getBid(new PlacementInfo(placementId, 300, 169, AdCaffeViewType.BANNER.ordinal(), 0));
    }

    /**
     * Blocks until the server answers. Returns the ad with the request id, or null when there is
     * no bid.
     */
    public AdUrlHolder getBid(PlacementInfo placementInfo) throws IOException {
        AdRequest request = new AdRequest(placementInfo);
        String reply = AdHttpClient.getInstance().postJson(NetworkConstants.OFFLINE_AD_URL, gson.toJson(request));
        BidReply bidReply = reply == null ? null : gson.fromJson(reply, BidReply.class);
        if (bidReply == null || bidReply.ads == null || bidReply.ads.isEmpty()) {
            return null;
        }
        return new AdUrlHolder(bidReply.ads.get(0), request.id);
    }

    /**
     * Runs getBid on a worker thread. On the main thread, a bid goes to onBid and then to the
     * listener as the given ad; no bid or an error goes to listener.onFail.
     */
    public void requestBid(final PlacementInfo placementInfo, final AdCaffeAd ad, final BidRequestListener listener,
                           final BidCallback onBid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdUrlHolder holder = null;
                Exception error = new Exception("No ad bid");
                try {
                    holder = getBid(placementInfo);
                } catch (Exception e) {
                    error = e;
                }
                final AdUrlHolder result = holder;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onFail(failure);
                            return;
                        }
                        onBid.onBid(result.getAd());
                        listener.onResponse(ad);
                    }
                });
            }
        });
    }

    public interface BidCallback {
        void onBid(Ad ad);
    }

    static class BidReply {
        String id;
        List<Ad> ads;
    }
}
