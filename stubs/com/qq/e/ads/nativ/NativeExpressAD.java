/*
 * Stand-in for the GDT ad SDK (com.qq.e): the express (template) ad loader. A filled
 * loadAD(count) delivers count views, each built from the placement and its index.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import adstandin.StandInAds;

public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String placementId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String placementId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Every load here fills unless GDTAdSdk.refusal returns an error, and no request leaves the
     * device, whereas the SDK fetches its express ads over the network.
     */
    public void loadAD(final int count) {
        StandInAds.post(() -> {
            AdError error = GDTAdSdk.refusal(placementId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                views.add(new NativeExpressADView(context, size, "GDT express " + placementId + " #" + (i + 1), listener));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
