/*
 * Wraps one loaded Baidu ad as an AcbNativeAd: either a banner AdView or a native feed
 * NativeResponse. The constructor that is used sets isNativeAd, which decides the path
 * createAdView takes. The adapter builds this object when a load succeeds and forwards show and
 * click events for the banner case; the native case reports clicks from its own view listener.
 * doRelease destroys the AdView and drops both references on the main thread, after which
 * createAdView returns null on the banner path.
 */
package net.vallara.ads.adadapter.BaiducnBannerAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class BaiducnBannerAd extends AcbNativeAd {
    private AdView bannerView;
    private Activity activity;
    private boolean isNativeAd;
    private NativeResponse nativeResponse;

    /**
     * Banner form: takes over an AdView the adapter has already loaded; nativeResponse stays null.
     */
    public BaiducnBannerAd(AcbAdRequest request,AdView adView,Activity activity){
        super(request);
        bannerView=adView;
        this.activity = activity;
        isNativeAd =false;
    }

    /**
     * Native form: keeps the feed response, and bannerView stays null.
     */
    public BaiducnBannerAd(AcbAdRequest request, @NonNull NativeResponse nativeResponse, Activity activity) {
        super(request);
        this.nativeResponse = nativeResponse;
        this.isNativeAd =true;
        this.activity = activity;
    }

    @Override
    public View createAdView(Context context) {
        AcbLog.debug("AcbBaiducn : isNativeAd"+isNativeAd);
        if (isNativeAd){
            AcbLog.debug("AcbBaiducn : native : onAdShow");
            // A fresh FeedNativeView is built on each call and bound to the load activity rather
            // than to the context passed in.
            FeedNativeView feedView = new FeedNativeView(activity);
            if (feedView.getParent() != null)
                ((ViewGroup) feedView.getParent()).removeView(feedView);
            if (nativeResponse != null)
                feedView.setAdData((XAdNativeResponse) nativeResponse);
            // A click is first handed to the SDK response, then reported to the base class as a
            // click event.
            feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AcbLog.debug("AcbBaiducn : onAdClick");
                    nativeResponse.handleClick(v);
                    onAdClick();
                }
            });
            return feedView;
        }else{
            AcbLog.debug("AcbBaiducn : banner : onAdShow");
            if (bannerView!=null){
                // The adapter placed this AdView in its own RelativeLayout. It is detached first
                // because a View that already has a parent cannot be added to another layout;
                // addView would throw IllegalStateException.
                if (bannerView.getParent() != null)
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                return bannerView;
            }
        }
        return null;
    }

    @Override
    public Activity getLoadActivity() {
        return activity;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // References are dropped on the main thread, where views are created; the AdView handed
        // over by the adapter is destroyed here.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bannerView!=null){
                    bannerView.destroy();
                    bannerView=null;
                }
                if (nativeResponse!=null){
                    nativeResponse=null;
                }
            }
        });
    }

    @Override
    public boolean isExpired() {
        return super.isExpired();
    }

    /**
     * Public entry point so the adapter's AdViewListener can report banner clicks through this ad.
     */
    public void onAdClick() {
        super.onAdClicked();
    }
}
