/*
 * Builds and starts one GDT express ad request on the executor handler, sized from the request,
 * with a fresh NativeAdListener that carries this task's adapter, video flag and activity.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;

import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

class NativeAdLoadTask implements Runnable {

    final GdtBannerAdapter adapter;

    final boolean isVideo;

    final Activity activity;

    NativeAdLoadTask(GdtBannerAdapter adapter,boolean isVideo, Activity activity) {
        this.adapter = adapter;
        this.isVideo = isVideo;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            int width = adapter.adRequest.getAdSize().getWidth();
            int height = adapter.adRequest.getAdSize().getHeight();

            // Only a requested size of exactly 2 by 3 gives width 300; any other size gives -1,
            // and the height passed is always -2.
            if (width == 2 && height == 3) {
                width = 300;
            } else {
                width = -1;
            }
            ADSize size = new ADSize(width, -2);
            // Video loads use the activity checked in the adapter, others the adapter context.
            NativeExpressAD nativeExpressAD = new NativeExpressAD(isVideo?activity:adapter.context, size,
                    adapter.adRequest.getPlacementIds()[0], new NativeAdListener(this));
            adapter.notifyLoadStarted();
            AcbLog.debug("GdtBannerAdapter", "" + adapter.adRequest.getLoadCount());
            nativeExpressAD.loadAD(adapter.adRequest.getLoadCount());
        } catch (Exception e) {
            // Any exception here, including one thrown during construction before
            // notifyLoadStarted, ends in a failure that carries the stack trace.
            e.printStackTrace();
            adapter.notifyLoadFailed(AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }
}
