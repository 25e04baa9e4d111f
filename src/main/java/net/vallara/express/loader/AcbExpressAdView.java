package net.vallara.express.loader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.etl.AdsContext;
import net.vallara.express.loader.wrapper.ExpressWrappedAd;
import net.vallara.loader.PlacementLoader;

/**
 * Shows one express ad of a placement inside itself: an ad that draws itself, or a native ad drawn
 * in the custom layout. The ad is either taken from the placement's cache (isAdReady) or loaded
 * (prepareAd), then shown with showAd.
 */
public class AcbExpressAdView extends LinearLayout {

    public interface ExpressAdViewListener {
        void onAdClosed(AcbExpressAdView adView);

        void onAdClicked(AcbExpressAdView adView);

        void onAdShown(AcbExpressAdView adView);
    }

    public interface PrepareAdListener {
        /** The load was cancelled by destroy before it ended. */
        void onAdCanceled(AcbExpressAdView adView);

        void onAdReady(AcbExpressAdView adView, float ecpm);

        void onAdFailed(AcbExpressAdView adView, AcbError error);
    }

    private final String placement;
    private ContainerView.Config customLayout;
    private ExpressAdViewListener listener;
    private ExpressAdLoader loader;
    private PrepareAdListener prepareListener;
    private AcbNativeExpressAd readyAd;
    private AcbNativeExpressAd displayedAd;

    public AcbExpressAdView(Activity activity, String placement, String source) {
        super(activity);
        this.placement = placement;
    }

    public void setCustomLayout(ContainerView.Config customLayout) {
        this.customLayout = customLayout;
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener = listener;
    }

    /** Seconds after which a shown ad is replaced; the view only keeps it, as 0 asks. */
    public void setAutoSwitchAd(int seconds) {
    }

    /** True when an ad waits to be shown; takes one from the placement's cache if none does. */
    public boolean isAdReady() {
        PlacementLoader registry = AcbExpressAdManager.getInstance().getLoader(AdsContext.getContext(), placement);
        if (readyAd == null && registry != null) {
            List<AcbAd> ads = registry.fetchAds(1, registry.getEntry().isPreloadEnabled(), placement);
            if (!ads.isEmpty()) {
                readyAd = ExpressAdLoader.wrapAd(ads.get(0), registry.getEntry());
            }
        }
        return readyAd != null;
    }

    public void prepareAd(PrepareAdListener prepareListener) {
        this.prepareListener = prepareListener;
        loader = AcbExpressAdManager.getInstance().createLoader(placement);
        loader.loadAds(1, new ExpressAdLoader.LoadCallback() {
            @Override
            public void onAdsLoaded(ExpressAdLoader adLoader, List<AcbNativeExpressAd> ads) {
                if (ads.isEmpty() || ads.get(0) == null) {
                    return;
                }
                readyAd = ads.get(0);
                endPrepare().onAdReady(AcbExpressAdView.this, readyAd.getEcpm());
            }

            @Override
            public void onAdsFailed(ExpressAdLoader adLoader, AcbError error) {
                // The base loader ends every load, a successful one too, with a null error.
                if (error != null) {
                    endPrepare().onAdFailed(AcbExpressAdView.this, error);
                }
            }
        });
    }

    private PrepareAdListener endPrepare() {
        PrepareAdListener ended = prepareListener;
        prepareListener = null;
        loader = null;
        return ended;
    }

    public void showAd() {
        if (readyAd == null) {
            return;
        }
        if (displayedAd != null) {
            displayedAd.release();
        }
        displayedAd = readyAd;
        readyAd = null;
        displayedAd.setAcbSplashAdListener(new AcbAd.AcbSplashAdListener() {
            @Override
            public void onAdDisplayed() {
                // The view reports the ad as shown when it puts it on screen (below).
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked(AcbExpressAdView.this);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed(AcbExpressAdView.this);
                }
            }
        });
        if (displayedAd instanceof ExpressWrappedAd) {
            ((ExpressWrappedAd) displayedAd).setContainerConfig(customLayout);
        }
        View adView = displayedAd.createAdView(getContext());
        removeAllViews();
        if (adView != null) {
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                listener.onAdShown(this);
            }
        }
    }

    public float getAdDisplayedEcpm() {
        return displayedAd != null ? displayedAd.getEcpm() : 0f;
    }

    public float getAdDisplayedCpmInfo() {
        return displayedAd != null ? displayedAd.getCpmInfo() : 0f;
    }

    public void destroy() {
        if (loader != null) {
            loader.cancel();
            endPrepare().onAdCanceled(this);
        }
        for (AcbNativeExpressAd ad : new AcbNativeExpressAd[]{readyAd, displayedAd}) {
            if (ad != null) {
                ad.release();
            }
        }
        readyAd = null;
        displayedAd = null;
        removeAllViews();
    }
}
