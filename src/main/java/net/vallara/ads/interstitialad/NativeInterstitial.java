package net.vallara.ads.interstitialad;

import android.app.Activity;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.ads.interstitialad.ExpressInterstitial.ExpressInterstitialAd;
import net.vallara.common.R;
import net.vallara.express.loader.wrapper.ExpressWrappedAd;
import net.vallara.interstitial.InterstitialManager;

/**
 * A native ad shown as an interstitial: drawn in the container layout registered with
 * InterstitialManager for its placement (a plain one if none is), and shown like an express one.
 */
public class NativeInterstitial {

    public static class Ad extends ExpressInterstitialAd {
        public Ad(AcbAdRequest adRequest, AcbNativeAd nativeAd) {
            super(adRequest, new ExpressWrappedAd(nativeAd, null));
        }

        @Override
        protected void showAd(Activity activity) {
            ContainerView.Config config = InterstitialManager.getInstance().getContainerView(getPlacementName(), "default");
            ((ExpressWrappedAd) getExpressAd()).setContainerConfig(config != null ? config
                    : new ContainerView.Config(R.layout.acb_native_interstitial).setIconViewId(R.id.native_icon)
                    .setTitleViewId(R.id.native_title).setBodyViewId(R.id.native_body).setActionViewId(R.id.native_action)
                    .setPrimaryViewId(R.id.native_image));
            super.showAd(activity);
        }
    }

    /** The look of native interstitials that an app may register with InterstitialManager. */
    public static class UI {
        public static class Config {
        }
    }
}
