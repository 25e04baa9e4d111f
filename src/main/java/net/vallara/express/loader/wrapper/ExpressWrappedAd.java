package net.vallara.express.loader.wrapper;

import android.content.Context;
import android.view.View;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AcbNativeExpressAd;
import net.vallara.ads.base.ContainerView;
import net.vallara.loader.AcbPlacementEntry;

/**
 * An express ad made of a native ad of an express placement: a banner-like native ad draws itself,
 * the others are drawn in the layout the express view gives; the native ad's events become its own.
 */
public class ExpressWrappedAd extends AcbNativeExpressAd {
    private final AcbNativeAd nativeAd;
    private ContainerView.Config containerConfig;

    public ExpressWrappedAd(AcbNativeAd nativeAd, AcbPlacementEntry entry) {
        super(nativeAd.getVendorConfig());
        this.nativeAd = nativeAd;
        nativeAd.setAcbSplashAdListener(new AcbAd.AcbSplashAdListener() {
            @Override
            public void onAdDisplayed() {
                if (getAdListener() != null) {
                    getAdListener().onAdDisplayed();
                }
            }

            @Override
            public void onAdClicked() {
                if (getAdListener() != null) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                ExpressWrappedAd.this.onAdClosed();
            }
        });
    }

    public void setContainerConfig(ContainerView.Config containerConfig) {
        this.containerConfig = containerConfig;
    }

    /**
     * The native ad's own view if it renders itself, else the native ad in the layout set through
     * setContainerConfig (null while none is set).
     */
    @Override
    public View createAdView(Context context) {
        View ownView = nativeAd.createAdView(context);
        if (ownView != null || containerConfig == null) {
            return ownView;
        }
        ContainerView.AcbNativeAdContainerView containerView = new ContainerView.AcbNativeAdContainerView(context, containerConfig);
        containerView.fillNativeAd(nativeAd);
        return containerView;
    }

    @Override
    public float getEcpm() {
        return nativeAd.getEcpm();
    }

    @Override
    public float getCpmInfo() {
        return nativeAd.getCpmInfo();
    }

    @Override
    protected void doRelease() {
        nativeAd.release();
        super.doRelease();
    }
}
