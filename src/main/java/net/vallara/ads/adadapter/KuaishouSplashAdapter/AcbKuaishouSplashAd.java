/*
 * Presents a loaded Kuaishou splash screen ad. onShow asks the SDK ad for its view and routes the
 * SDK's click, start, end, skip and error callbacks to the base ad's click, displayed, closed and
 * display-failed notifications. It then places the view full size in the caller's container. When
 * no ad is held or the ad reports not enabled, display fails at once and no view is added.
 */
package net.vallara.ads.adadapter.KuaishouSplashAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsSplashScreenAd;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;

public class AcbKuaishouSplashAd extends AcbAd {

    private static final String TAG = "AcbKuaishouSplashAd";

    private KsSplashScreenAd splashAd;

    public AcbKuaishouSplashAd(AcbAdRequest request, KsSplashScreenAd ksSplashScreenAd) {
        super(request);
        this.splashAd = ksSplashScreenAd;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
    }

    @Override
    public void onShow(Activity activity, ViewGroup viewGroup) {
        // Enablement is checked again at show time, not only when loading, so an ad that is no
        // longer enabled fails display instead of being shown.
        if(splashAd != null && splashAd.isAdEnable()){
            View view = splashAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    AcbLog.info(TAG, "onAdClicked");
                    AcbKuaishouSplashAd.this.onAdClicked();
                }

                @Override
                public void onAdShowEnd() {
                    AcbLog.info(TAG, "onAdShowEnd");
                    // Natural end and skip (below) both report a close, so the framework sees the
                    // ad closed whichever way the splash finishes.
                    onAdClosed();
                }

                @Override
                public void onAdShowError(int code, String msg) {
                    AcbLog.info(TAG, "onAdShowError");
                    onAdDisplayFailed(AcbError.create(TAG, code, msg));
                }

                @Override
                public void onAdShowStart() {
                    AcbLog.info(TAG, "onAdShowStart");
                    onAdDisplayed();
                }

                @Override
                public void onSkippedAd() {
                    AcbLog.info(TAG, "onSkippedAd");
                    onAdClosed();
                }
            });
            // Clearing the container first leaves the splash view as its only child.
            viewGroup.removeAllViews();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewGroup.addView(view);
        } else {
            onAdDisplayFailed(AcbError.create(TAG, "ad is not enabled"));
        }
    }
}
