package com.ad.adcaffe.network;

import android.os.Handler;
import android.os.Looper;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.AdRequest;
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
     * Runs getBid on a worker thread and hands the result (null for no bid) or the error to the
     * callback on the main thread.
     */
    public void getBidAsync(final PlacementInfo placementInfo, final BidCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdUrlHolder holder = null;
                Exception error = null;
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
                        callback.onBid(result, failure);
                    }
                });
            }
        });
    }

    public interface BidCallback {
        void onBid(AdUrlHolder holder, Exception error);
    }

    static class BidReply {
        String id;
        List<Ad> ads;
    }
}
