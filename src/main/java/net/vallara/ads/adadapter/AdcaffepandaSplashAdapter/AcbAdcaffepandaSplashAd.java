/*
 * Wraps a preloaded Adcaffe SplashAd for display. onShow installs a listener that forwards the
 * SDK's show, click and close events to the base ad's reports, then renders the splash into the
 * given ViewGroup. Dismissal and timer expiry both count as a close. doRelease releases the
 * SplashAd after the base cleanup.
 */
package net.vallara.ads.adadapter.AdcaffepandaSplashAdapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.ad.adcaffe.adview.splash.SplashAd;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbLog;

public class AcbAdcaffepandaSplashAd extends AcbAd {

    private static String LOG_TAG = "AdcaffepandaSplashAd";
    /**
     * Adcaffe SplashAd
     */
    private SplashAd splashAd;

    public AcbAdcaffepandaSplashAd(AcbAdRequest request, SplashAd ad) {
        super(request);
        splashAd = ad;
    }

    @Override
    public void onShow(Activity activity, ViewGroup viewGroup) {
        // Installed at show time, this replaces the adapter's loading listener, so load callbacks
        // arriving now are ignored.
        splashAd.setSplashAdListener(new SplashAd.SplashAdListener() {
            // report the close only once, whether dismissed or timed out
            private boolean closed = false;

            @Override
            public void onNoAdAvailable(SplashAd ad) {
        }

            @Override
            public void onLoaded(SplashAd ad) {
            }

            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onShow(SplashAd ad) {
                AcbLog.info(LOG_TAG, "onShow");
                onAdDisplayed();
            }

            @Override
            public void onClick(SplashAd ad) {
                AcbLog.info(LOG_TAG, "onClick");
                onAdClicked();
            }

            @Override
            public void onDismiss(SplashAd ad) {
                AcbLog.info(LOG_TAG, "onDismiss button click");
                if (!closed){
                    closed = true;
                    onAdClosed();
                }
            }

            @Override
            public void onTimerFinish(SplashAd ad) {
                AcbLog.info(LOG_TAG, "onTimerFinish");
                // The timer path reports before setting the flag and the dismiss path after it;
                // either way only the first of the two reports the close.
                if (!closed){
                    onAdClosed();
                    closed = true;
                }

            }
        });

        splashAd.showAd(viewGroup);
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        splashAd.release();
    }
}
