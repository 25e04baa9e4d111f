/*
 * Wraps a Toutiao express ad as a native ad for the banner adapter. One constructor keeps a view
 * already rendered during loading. The other takes a banner or interaction ad that has not been
 * rendered and sizes its express view to fill its parent. Both constructors route SDK clicks and
 * shows to the base ad's click and displayed notifications. createAdView hands out the kept view
 * when there is one, otherwise renders the ad and returns its express view, and in both cases
 * attaches a custom dislike dialog whose choice closes the ad; doRelease destroys the SDK ad later
 * on the executor handler.
 */
package net.vallara.ads.adadapter.ToutiaoBannerAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.DislikeDialog;

public class ToutiaoBannerAd extends AcbNativeAd {
    private static final String TAG = "AcbToutiaoBannerAd";
    private TTNativeExpressAd expressAd;
    /**
     * Holds the rendered view from the native path; it is null when the two-argument constructor
     * is used, which makes createAdView render instead.
     */
    private View view;
    /**
     * Never changed here, so a non-null view is always reused.
     */
    private boolean useCachedView = true;
    private Activity activity;
    public ToutiaoBannerAd(AcbAdRequest request, View view, TTNativeExpressAd ad) {
        super(request);
        this.view = view;
        this.expressAd = ad;
        // From here on, clicks and shows report through this ad. Render failure is only logged
        // because the loader has already turned render success into this object.
        this.expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AcbLog.info(TAG+"onAdClicked");
                ToutiaoBannerAd.this.onAdClicked();
            }
            @Override
            public void onAdDismiss() {
                AcbLog.info(TAG+"onAdDismiss");
            }
            @Override
            public void onAdShow(View view, int type) {
                AcbLog.info(TAG+ "onAdShow");
                onAdDisplayed();
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
                AcbLog.info(TAG + "onError ====> errorCode = " + code + " errorMsg = " + msg);
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
    }

    public ToutiaoBannerAd(AcbAdRequest request, TTNativeExpressAd ad)  {
        super(request);
        this.expressAd = ad;

        this.expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                AcbLog.debug(TAG,"onAdClicked");
                ToutiaoBannerAd.this.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                AcbLog.debug(TAG, "");
                onAdDisplayed();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AcbLog.debug(TAG, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AcbLog.debug(TAG, "onRenderSuccess");
            }
        });
        // The express view may have no layout params yet, so existing ones are widened in place,
        // or new MATCH_PARENT ones are created and then set.
        ViewGroup.LayoutParams layoutParams = this.expressAd.getExpressAdView().getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.expressAd.getExpressAdView().setLayoutParams(layoutParams);
    }

    /**
     * With isCustomDislike true, the SDK's filter words feed a DislikeDialog on the current
     * activity, and no dialog is set when that list is null or empty. With false, a dislike
     * callback is registered with the SDK instead. Choosing an item closes the ad in both
     * branches.
     */
    private void setupDislike(TTNativeExpressAd ad, boolean isCustomDislike) {
        if (isCustomDislike) {
            List<FilterWord> filterWords = ad.getDislikeInfo().getFilterWords();
            if (filterWords == null || filterWords.isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(AppContextHolder.getInstance().getCurrentActivity(), filterWords);
            dislikeDialog.setOnItemClickListener(new DislikeDialog.OnItemClickListener() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    AcbLog.debug(TAG, "onItemClick");
                    onAdClosed();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
        } else {
            ad.setDislikeCallback(AppContextHolder.getInstance().getCurrentActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    AcbLog.debug(TAG, "onCancel");
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    AcbLog.debug(TAG, "onSelected");
                    onAdClosed();
                }

                @Override
                public void onShow() {

                    AcbLog.debug(TAG, "onShow");
                }
            });
        }
    }


    @Override
    public View createAdView(Context context) {
        if (this.useCachedView && view != null) {
            // A failure while wiring the dislike dialog is ignored so that the view is still
            // returned.
            try {
                setupDislike(this.expressAd, true);
            }catch (Throwable e) {

            }
            return view;
        }

        // Ads from the two-argument constructor have not been rendered by the loader, so rendering
        // is started before their view is handed out.
        this.expressAd.render();
        try {
            setupDislike(this.expressAd, true);
        }catch (Throwable e) {

        }
        return this.expressAd.getExpressAdView();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Destroying the ad and clearing the references happen in a posted task on the executor
        // handler, after the base release has run.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (expressAd != null) {
                    expressAd.destroy();
                    expressAd = null;
                }
                if (view != null) {
                    view = null;
                }
            }
        });
    }
}
