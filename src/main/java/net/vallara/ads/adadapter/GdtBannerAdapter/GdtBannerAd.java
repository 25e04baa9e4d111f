/*
 * Holds one GDT express ad view as a native ad: the view is rendered when requested, clicks are
 * reported through reportClick on behalf of NativeAdListener, and release destroys the view on the
 * main thread.
 */
package net.vallara.ads.adadapter.GdtBannerAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.etl.AcbLog;

public class GdtBannerAd extends AcbNativeAd {

    public NativeExpressADView adView;
    private Activity activity;

    public GdtBannerAd(AcbAdRequest request, NativeExpressADView adView, Activity activity) {
        super(request);
        this.adView = adView;
        this.activity = activity;
    }


    @Override
    public View createAdView(Context context) {

        AcbLog.debug("GdtBanner", "");
        // Each call renders again before returning the view, which is null after release.
        if (adView != null) {
            adView.render();
        }

        return adView;

    }




    public void reportClick() {
        onAdClicked();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Destruction is posted to the main looper and the field is cleared there, so a second
        // release finds null and does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }

    @Override
    public Activity getLoadActivity() {
        return activity;
    }
}
