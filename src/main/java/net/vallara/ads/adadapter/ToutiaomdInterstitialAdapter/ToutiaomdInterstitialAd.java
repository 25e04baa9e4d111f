/*
 * Wraps one loaded mediation ad, either a plain interstitial or a full-screen video, as an
 * AcbInterstitialAd so the shared ad framework can show and release it. Each constructor sets
 * exactly one of the two SDK ad fields. showAd reads the videoAdType entry of the vendor config to
 * decide which SDK object to show, and attaches the matching listener. Those listeners turn SDK
 * events into the base class's clicked, closed and displayed callbacks. On display they also copy
 * the network placement id and eCPM onto the request. doRelease destroys the SDK object on the
 * shared handler.
 */
package net.vallara.ads.adadapter.ToutiaomdInterstitialAdapter;

import android.app.Activity;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class ToutiaomdInterstitialAd extends AcbInterstitialAd {

    private static final String TAG = "AcbToutiaomdInterstitialAd";
    private TTInterstitialAd interstitialAd;
    private TTFullVideoAd fullVideoAd;
    /**
     * Host activity from the latest showAd call; doRelease clears it so the wrapper no longer
     * references it.
     */
    Activity activity;

    public ToutiaomdInterstitialAd(AcbAdRequest adRequest, TTFullVideoAd fullVideoAd) {
        super(adRequest);
        this.fullVideoAd = fullVideoAd;
    }

    public ToutiaomdInterstitialAd(AcbAdRequest adRequest, TTInterstitialAd interstitialAd) {
        super(adRequest);
        this.interstitialAd = interstitialAd;
    }

    /**
     * Used only on the plain-interstitial path, where showAd attaches it before showing; events
     * other than click, close and show are only logged.
     */
    TTInterstitialAdListener interstitialListener = new TTInterstitialAdListener() {
        @Override
        public void onAdLeftApplication() {
            AcbLog.debug(TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            AcbLog.debug(TAG, "onAdOpened");
        }

        @Override
        public void onInterstitialAdClick() {
            AcbLog.debug(TAG, "onInterstitialAdClick");
            ToutiaomdInterstitialAd.this.onAdClicked();
        }

        @Override
        public void onInterstitialClosed() {
            AcbLog.debug(TAG, "onInterstitialClosed");
            ToutiaomdInterstitialAd.this.onAdClosed();
        }

        @Override
        public void onInterstitialShow() {
            AcbLog.debug(TAG, "onInterstitialShow");
            try {
                // Runs before onAdDisplayed, so by the time the display is reported the request
                // already carries the network placement id and eCPM.
                adRequest.setAdNetworkPlacementId(interstitialAd.getAdNetworkRitId());
                AcbLog.debug(TAG, "TtmdPlamentId :" + interstitialAd.getAdNetworkRitId() + ",PreEcpm" + interstitialAd.getPreEcpm());
                // getPreEcpm is a string that is parsed and divided by 100, so "250" becomes 2.5.
                // Any parse failure or other throwable is swallowed, and the display is still
                // reported with no eCPM set.
                adRequest.setEcpm(Float.parseFloat(interstitialAd.getPreEcpm()) / 100);
                ToutiaomdInterstitialAd.this.setEcpm(Float.parseFloat(interstitialAd.getPreEcpm()) / 100);
            } catch (Throwable e) {
            }
            ToutiaomdInterstitialAd.this.onAdDisplayed();

        }
    };
    private TTFullVideoAdListener fullVideoListener = new TTFullVideoAdListener() {
        @Override
        public void onFullVideoAdClick() {
            AcbLog.debug(TAG, "onFullVideoAdClick");
            ToutiaomdInterstitialAd.this.onAdClicked();
        }

        @Override
        public void onFullVideoAdClosed() {
            AcbLog.debug(TAG, "onFullVideoAdClosed");
            ToutiaomdInterstitialAd.this.onAdClosed();

        }

        @Override
        public void onFullVideoAdShow() {
            AcbLog.debug(TAG, "onFullVideoAdShow");
            // Unlike the interstitial listener, the placement id is set outside the try, so only
            // the eCPM logging and parsing are guarded here.
            adRequest.setAdNetworkPlacementId(fullVideoAd.getAdNetworkRitId());
            try {
                AcbLog.debug(TAG, "TtmdPlamentId :" + fullVideoAd.getAdNetworkRitId() + ",PreEcpm" + fullVideoAd.getPreEcpm());
                adRequest.setEcpm(Float.parseFloat(fullVideoAd.getPreEcpm()) / 100);
                ToutiaomdInterstitialAd.this.setEcpm(Float.parseFloat(fullVideoAd.getPreEcpm()) / 100);
            } catch (Throwable e) {
            }
            ToutiaomdInterstitialAd.this.onAdDisplayed();
        }

        @Override
        public void onSkippedVideo() {
            AcbLog.debug(TAG, "onSkippedVideo");
        }

        @Override
        public void onVideoComplete() {
            AcbLog.debug(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            AcbLog.debug(TAG, "onVideoError");
        }


    };

    @Override
    public void showAd(Activity hostActivity) {
        activity = hostActivity;
        String message = null;
        // The do/while(false) serves as a breakable block: each failed check breaks out with a
        // message, and the success path returns before the failure report.
        do {
            if (activity == null) {
                message = "Host activity should not be null";
                break;
            }
            if (interstitialAd == null && fullVideoAd == null) {
                message = "Ad is null";
                break;
            }
            String videoAdType = AcbConfig.optString(getVendorConfig().getConfigMap(), "interstitial", new String[]{"videoAdType"});
            // These are the same four videoAdType values the adapter uses to choose an image
            // interstitial when loading; every other value shows the full-screen video.
            if (videoAdType.equals("interstitial") || videoAdType.equals("interstitial1x1") || videoAdType.equals("interstitial2x3") || videoAdType.equals("interstitial3x2")) {
                interstitialAd.setTTAdInterstitialListener(interstitialListener);
                interstitialAd.showAd(activity);
            } else {
                fullVideoAd.showFullAd(activity, fullVideoListener);
            }
            return;
        } while (false);

        onAdDisplayFailed(AcbError.create(TAG, message));
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The SDK destroy calls and the activity reset are posted to the shared executor handler
        // rather than run on the caller's thread.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                if (fullVideoAd != null) {
                    fullVideoAd.destroy();
                }
                activity = null;
            }
        });
    }
}
