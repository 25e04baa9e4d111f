/*
 * Adapts one banner from the ByteDance mediation SDK to the app's AcbNativeAd type, wrapping
 * either a ready banner View or a TTNativeAd that needs express rendering. For the native form,
 * renderAd attaches a listener that forwards show and click events to onAdDisplayed and
 * onAdClicked, then reports the render outcome through the caller's two runnables. createAdView
 * afterwards places the express view in an inflated container. doRelease destroys the SDK ad and
 * clears the view on the shared executor handler.
 */
package net.vallara.ads.adadapter.ToutiaomdBannerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.internal.toutiao.res.R;

/**
 * Wraps either a ready banner View or a TTNativeAd that still needs express rendering. isNativeAd
 * selects the createAdView branch.
 */
public class ToutiaomdBannerAd extends AcbNativeAd {
    private static final String TAG = "AcbToutiaomdBannerAd";
    /**
     * Set by the View constructor, replaced by the express view on each native createAdView, and
     * cleared on release.
     */
    private View view;
    private TTNativeAd nativeAd;
    private boolean isNativeAd = false;

    public ToutiaomdBannerAd(AcbAdRequest adRequest, View view) {
        super(adRequest);
        this.view = view;
    }

    public ToutiaomdBannerAd(AcbAdRequest adRequest, TTNativeAd unifiedNativeAd) {
        super(adRequest);
        this.nativeAd = unifiedNativeAd;
        this.isNativeAd = true;
    }

    @Override
    public View createAdView(Context context) {
        if (isNativeAd) {
            try {
                // A throw from the SDK while setting up dislike is swallowed so the ad view can
                // still be built.
                setupDislike(nativeAd);
            } catch (Throwable exp) {
                // Do not handle
            }

            // This local shadows the field; the inflated wrapper is what gets returned, with the
            // express view inside its container.
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_native_express, null, false);
            FrameLayout adContainer = view.findViewById(R.id.iv_listitem_express);
            this.view = nativeAd.getExpressView();

            // If the SDK has no express view, the empty inflated container is still returned.
            if (this.view != null) {
                ViewParent adParent = this.view.getParent();
                // An express view still held by an earlier wrapper is moved into this one.
                if (adParent == null || adParent instanceof ViewGroup) {
                    if (adParent != null && adParent instanceof ViewGroup) {
                        ((ViewGroup) adParent).removeView(this.view);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Clearing the container first keeps repeated createAdView calls from stacking
                    // copies of the view.
                    adContainer.removeAllViews();
                    adContainer.addView(this.view, params);
                }
            }
            return view;
        } else {
            // The banner form returns the same View instance on every call.
            return this.view;
        }
    }

    private void setupDislike(TTNativeAd ad) {
        // A dislike callback is registered only when the ad offers dislike and a top activity
        // exists; otherwise nothing is attached.
        if (ad.hasDislike() && AppContextHolder.getInstance().getTopActivity() != null) {
            ad.setDislikeCallback(AppContextHolder.getInstance().getTopActivity(), new TTDislikeCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String reason) {
                    // Picking any dislike reason closes the ad through the base class.
                    onAdClosed();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onRefuse() {

                }
            });

        }
    }


    /**
     * A wrapper built from a View has no nativeAd, so rendering it fails at once through
     * failCallback.
     */
    void renderAd(final Runnable successCallback, final Runnable failCallback) {
        if (nativeAd == null) {
            if (failCallback != null) {
                failCallback.run();
            }
            return;
        }

        // The listener is attached before render() so that the render result and later show and
        // click events reach it.
        nativeAd.setTTNativeAdListener(new TTNativeExpressAdListener() {
            @Override
            public void onAdShow() {
                AcbLog.debug(TAG, "onAdShow");
                onAdDisplayed();
            }

            @Override
            public void onAdClick() {
                AcbLog.debug(TAG, "onAdClicked");
                onAdClicked();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AcbLog.debug(TAG, "onRenderSuccess");
                if (successCallback != null) {
                    successCallback.run();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AcbLog.debug(TAG, "onRenderFail");
                if (failCallback != null) {
                    failCallback.run();
                }
            }

        });

        nativeAd.render();
    }


    @Override
    protected void doRelease() {
        super.doRelease();
        // Release of the SDK ad and the view reference is posted to the executor handler, so both
        // fields are cleared on that handler's thread, after doRelease returns.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(nativeAd != null){
                    nativeAd.destroy();
                    nativeAd = null;
                }
                if(view != null){
                    view = null;
                }
            }
        });
    }
}
