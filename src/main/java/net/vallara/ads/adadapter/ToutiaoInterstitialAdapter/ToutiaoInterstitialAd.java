/*
 * Wraps one loaded Toutiao ad, either a full-screen video or an interaction express ad, as an
 * AcbInterstitialAd and turns SDK show, click and close callbacks into the base class's display,
 * click and close notifications. The constructor used decides which of the two ad fields is set;
 * the other stays null. For express ads the adapter calls renderExpressAd before it reports the
 * load, and showAd later swaps that render listener for one that reports lifecycle events. showAd
 * picks the express or video path from the vendor config's videoAdType, which defaults to
 * "interstitial".
 */
package net.vallara.ads.adadapter.ToutiaoInterstitialAdapter;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbLog;

public class ToutiaoInterstitialAd extends AcbInterstitialAd {
    private static final String TAG = "AcbToutiaoInterstitialAd";
    /**
     * Only one of these two fields is non-null, set by whichever constructor built the object.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTNativeExpressAd expressAd;

    public ToutiaoInterstitialAd(AcbAdRequest request,TTFullScreenVideoAd fullScreenVideoAd) {
        super(request);
        this.fullScreenVideoAd = fullScreenVideoAd;
        // The listener is bound at construction, so a later showFullScreenVideoAd call needs no
        // further setup to report display, click and close.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AcbLog.info(TAG, "");
                onAdDisplayed();
            }

            @Override
            public void onAdVideoBarClick() {
                AcbLog.info(TAG, "onAdVideoBarClick");
                onAdClicked();
            }

            @Override
            public void onAdClose() {
                AcbLog.info(TAG, "");
                onAdClosed();
            }

            // Completion and skip are only logged; the ad counts as closed only when onAdClose
            // fires.
            @Override
            public void onVideoComplete() {
                AcbLog.info(TAG, "onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                AcbLog.info(TAG, "onSkippedVideo");
            }
        });
    }

    public ToutiaoInterstitialAd(AcbAdRequest request,TTNativeExpressAd expressAd) {
        super(request);
        this.expressAd = expressAd;
    }

    /**
     * Runs failAction at once when there is no express ad, which is the case for an object built
     * from a video ad. Otherwise it maps the render outcome to the two runnables, either of which
     * may be null. This listener reports no clicks or shows; showAd replaces it.
     */
    void renderExpressAd(final Runnable successAction,final Runnable failAction){
        if (expressAd == null) {
            if(failAction != null) {
                failAction.run();
            }
            return;
        }
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AcbLog.info(TAG, "onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                AcbLog.info(TAG, "");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AcbLog.info(TAG, "onRenderFail");
                if(failAction != null) {
                    failAction.run();
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AcbLog.info(TAG, "onRenderSuccess");
                if(successAction != null) {
                    successAction.run();
                }
            }
            @Override
            public void onAdDismiss() {
                AcbLog.info(TAG, "onAdDismiss");
            }
        });
        // The listener is installed before render() so the render result reaches the runnables.
        expressAd.render();
    }

    /**
     * Holds the activity passed to showAd until doRelease clears it.
     */
    Activity hostActivity;
    @Override
    public void showAd(Activity activity) {
        hostActivity = activity;
        if (activity == null) {
            onAdDisplayFailed(AcbError.create(TAG, "Host activity should not be null"));
            return;
        }
        // If this type differs from the one the ad was loaded with, the branch taken finds its own
        // field null and reports "Ad is null".
        String videoType = AcbConfig.optString(getVendorConfig().getConfigMap(), "interstitial", new String[]{"videoAdType"});
        if (videoType.equals("interstitial")||videoType.equals("")||videoType.equals("")||videoType.equals("")) {
            if(expressAd != null){
                // Replaces the render listener; the render callbacks stay empty because the
                // adapter only hands out express ads that have already rendered.
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AcbLog.info(TAG, "onAdClicked");
                        // Qualified because the listener's own onAdClicked(View, int) would hide
                        // the outer no-argument method.
                        ToutiaoInterstitialAd.this.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AcbLog.info(TAG, "");
                        onAdDisplayed();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {

                    }
                    @Override
                    public void onAdDismiss() {
                        AcbLog.info(TAG, "onAdDismiss");
                        onAdClosed();
                    }
                });
                expressAd.showInteractionExpressAd(activity);
            }else {
                onAdDisplayFailed(AcbError.create(TAG, "Ad is null"));
            }
        }else {
            if (fullScreenVideoAd != null) {
                fullScreenVideoAd.showFullScreenVideoAd(activity);
            } else {
                onAdDisplayFailed(AcbError.create(TAG, "Ad is null"));
            }
        }
    }
    /**
     * Only the express ad is destroyed here; the video ad reference is left untouched.
     */
    @Override
    protected void doRelease() {
        super.doRelease();
        if (expressAd != null) {
            expressAd.destroy();
        }
        hostActivity = null;
    }
}
