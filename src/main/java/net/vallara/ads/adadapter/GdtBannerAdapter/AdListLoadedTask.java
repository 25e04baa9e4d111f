/*
 * Turns the express ad views from one GDT load into GdtBannerAd objects, replaces the adapter's
 * shared ads list with them and reports them as loaded; NativeAdListener posts it to the executor
 * handler.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.etl.AcbLog;

class AdListLoadedTask implements Runnable {
    final NativeAdListener listener;
    final List<NativeExpressADView> list;

    AdListLoadedTask(NativeAdListener listener, List<NativeExpressADView> list) {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void run() {
        AcbLog.debug("GdtBannerAdapter", "NativeExpressAD onADLoaded： " + list.size());
        listener.loadTask.adapter.ads = new ArrayList<>();
        AcbLog.debug("GdtBannerAdapter", "" + list.size());
        for (NativeExpressADView adView : list) {
            // Each ad keeps the load activity only for video loads; image ads get null.
            listener.loadTask.adapter.ads.add(new GdtBannerAd(listener.loadTask.adapter.adRequest, adView, listener.loadTask.isVideo?listener.loadTask.activity:null));
        }
        listener.loadTask.adapter.notifyLoadSucceeded(listener.loadTask.adapter.ads);
    }
}
