/*
 * Hosts one banner ad and drives its lifecycle. requestBid stores the listener and placement, then
 * fetchServerBid takes a bid from BidManager and copies the Ad, price, buyer type and URL. preload
 * checks that Ad's buyer type and marks the view loaded, and showAd then hands display to a
 * BannerController created on first use. loadAd is a separate path that asks that controller to
 * prepare an ad when the network is up. Taps on the image view and navigations in the embedded
 * WebView both go to AdClickHandler. release reports tracking, clears ad state and destroys the
 * WebView.
 */
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.AdcaffeWebViewBridge;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.adview.utils.AdCaffeViewType;
import com.ad.adcaffe.adview.utils.NetworkUtils;
import com.ad.adcaffe.download.AdClickHandler;
import com.ad.adcaffe.network.AdTracker;
import com.ad.adcaffe.network.AdUrlHolder;
import com.ad.adcaffe.network.BidManager;
import com.ad.adcaffe.network.NetworkConstants;
import com.ad.adcaffe.network.RedirectLoader;

import java.util.UUID;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.core.R;

public class BannerView extends AdCaffeView implements AdCaffeAd, AdcaffeWebViewBridge {
    /**
     * Set by fetchServerBid or setAdDisplayed and cleared by release; both click paths ignore
     * input while it is null.
     */
    private Ad adDisplayed;
    private BidRequestListener mBidRequestListener;
    private AdClickHandler mDownloadClickHelper;
    private RedirectLoader mHelper;
    /**
     * Lets the anonymous listeners below pass the outer view to callbacks.
     */
    private BannerView mBannerView = this;
    private BannerAdListener mBannerAdListener;
    private boolean isLarge;
    private double price;
    private String mPlacementID = "";
    private WebView imageWebView;
    private int buyerType;
    /**
     * Records the visibility the view had before init sets it to GONE.
     */
    private int mScreenVisibility;
    /**
     * Created on first use by loadAd or either showAd method and kept afterwards.
     */
    private BannerController mBannerViewController;
    /**
     * A fresh UUID on each showAd call, used as the tracking id for that show.
     */
    private String showReqID = "";
    /**
     * Holds the URL string taken from the bid's AdUrlHolder.
     */
    private String requestID = "";
    /**
     * Set only by preload for buyer types 1, 2 and 3. Both showAd methods refuse to run while it
     * is false, and release clears it.
     */
    private boolean isAdLoaded = false;
    private int web_click_count = 0;
    private AdTracker mTracker;
    private String waterfallId;
    private AcbAdRequest vendorConfig;
    private int strategyId;
    /**
     * videoPlayEnd is set from page script through onPlayEnd. trackBreaked makes release report
     * the break tracer at most once for this view.
     */
    private boolean videoPlayEnd;
    private boolean trackBreaked;
    /**
     * Lets only the first image tap through until release resets it to 0.
     */
    private int clickCount;

    public BannerView(Context context, AttributeSet attrs, String waterfallId, AcbAdRequest vendorConfig, int strategyId) {
        super(context, attrs);
        type = AdCaffeViewType.BANNER;
        // These three must be set before init, because init hands them to the AdClickHandler it
        // creates.
        this.waterfallId = waterfallId;
        this.vendorConfig = vendorConfig;
        this.strategyId = strategyId;
        init(context, attrs);
    }

    public BannerView(Context context, String waterfallId, AcbAdRequest vendorConfig, int strategyId) {
        this(context, null, waterfallId, vendorConfig, strategyId);
    }

    /**
     * This constructor never assigns waterfallId, vendorConfig or strategyId, so init passes null,
     * null and 0 to AdClickHandler.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        type = AdCaffeViewType.BANNER;
        init(context, attrs);
    }

    /**
     * Throws NullPointerException on a null context, then creates the tracker and click handler,
     * hides the view and inflates banner_layout into it. It then configures the WebView with
     * JavaScript, a 100 MB app cache in the app cache dir, file access and DOM storage. Finally it
     * applies the large size.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null when Initialize a BannerView");
        }

        mContext = context;
        mScreenVisibility = getVisibility();
        mTracker = new AdTracker(mContext);
        mDownloadClickHelper = new AdClickHandler(mContext, mTracker, waterfallId, vendorConfig, strategyId);

        // Disable scrollbars
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        clickCount = 0;

        // The view starts as GONE.
        setVisibility(GONE);

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search them.
        View ADView = FrameLayout.inflate(context, R.layout.banner_layout, this);

        imageView = ADView.findViewById(R.id.image_view);
        imageView.setOnClickListener(mOnclickListener);

        imageWebView = ADView.findViewById(R.id.webView);
        imageWebView.getSettings().setJavaScriptEnabled(true);

        imageWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 100); // 100MB
        imageWebView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        imageWebView.getSettings().setAllowFileAccess(true);
        imageWebView.getSettings().setAppCacheEnabled(true);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        imageWebView.getSettings().setDomStorageEnabled(true);
        imageWebView.setWebViewClient(webViewClient);
        // Exposes this view's @JavascriptInterface methods, onPlayEnd and showClose, to page
        // scripts under the name adcaffejava.
        imageWebView.addJavascriptInterface(this, "adcaffejava");


        // setMediaPlaybackRequiresUserGesture exists from API 17, hence the version check; false
        // lets page media start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imageWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Must run after inflation, because setLarge writes the layout params of imageView and
        // imageWebView; the default is 300x169 dp.
        setLarge(true);
    }

    /**
     * Expects mBidRequestListener to be set, which requestBid does first. A null bid is reported
     * as onFail. Otherwise price, buyer type and URL are copied and onResponse runs on the
     * caller's thread. Any exception, including one thrown from inside onResponse, is caught and
     * also reported as onFail.
     */
    public void fetchServerBid() {
        try {
            AdUrlHolder adUrlHolder = BidManager.getInstance().getBid(mPlacementID);
            if (adUrlHolder == null) {
                mBidRequestListener.onFail(new Exception("No banner ad bid"));
                return;
            } else {
                adDisplayed = adUrlHolder.getAd();
                price = adDisplayed.price;
                buyerType = adDisplayed.buyertype;
                requestID = adUrlHolder.getUrl();
                mBidRequestListener.onResponse(mBannerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBidRequestListener.onFail(e);
        }
    }

    public Ad getAdDisplayed() {
        return adDisplayed;
    }

    public BannerAdListener getBannerAdListener() {
        return mBannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public boolean isLarge() {
        return isLarge;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Load the Banner Ad for the given placement.
     * If there is no network connection, listener.onFail() will be called.
     *
     * @see BannerAdListener
     *
     * @param placementID - Placement id of the Banner Ad
     */
    public void loadAd(String placementID) {
        // The one uuid ties the tracking event to the prepareAd call for this load.
        mPlacementID = placementID;
        String uuid = UUID.randomUUID().toString();

        // The sizes tracked here match the dp sizes setLarge applies. The event is tracked even
        // when the network check below fails.
        if (isLarge()) {
            mTracker.trackEvent(3, 300F, 169F, uuid, mPlacementID);
        } else {
            mTracker.trackEvent(2, 320F, 50F, uuid, mPlacementID);
        }

        if (mBannerViewController == null) {
            mBannerViewController = new BannerController(mContext, this);
        }
        if (NetworkUtils.isNetworkAvailable(mContext.getApplicationContext())) {
            mBannerViewController.prepareAd(uuid, mPlacementID);
        } else {
            // This path reports to mBannerAdListener, not the bid listener, so the banner listener
            // must already be set.
            mBannerAdListener.onFail(new Exception("No Internet Connection"));
        }
    }

    /**
     * Called from page script through the adcaffejava bridge, which Android runs off the UI
     * thread. Setting videoPlayEnd makes release skip the break tracer.
     */
    @Override
    @JavascriptInterface
    public void onPlayEnd() {
        videoPlayEnd = true;
        getTracker().reportEndTracer(getAdDisplayed());
    }

    @Override
    @JavascriptInterface
    public void showClose() {

    }

    /**
     * Does nothing but log if no banner listener is set. It fails when no Ad is attached. For
     * buyer types 1 and 3 it only marks the view loaded; type 2 also reports the Ad's nurls before
     * onLoaded.
     */
    public void preload() {
        if (mBannerAdListener == null) {
            Log.e(NetworkConstants.TAG, "Please set a valid ad listener");
            return;
        } else if (adDisplayed == null) {
            Log.e(NetworkConstants.TAG, "Bid not attached. Call requestBid() before preload.");
            mBannerAdListener.onFail(new Exception("Bid not attached"));
            return;
        } else if (adDisplayed.buyertype == 1) {
            buyerType = 1;
            isAdLoaded = true;
            mBannerAdListener.onLoaded(mBannerView);
        } else if (adDisplayed.buyertype == 2) {
            buyerType = 2;
            isAdLoaded = true;
            mTracker.reportNurls(adDisplayed);
            mBannerAdListener.onLoaded(mBannerView);
        } else if (adDisplayed.buyertype == 3) {
            buyerType = 3;
            isAdLoaded = true;
            mBannerAdListener.onLoaded(mBannerView);
        }
        // Reached with isAdLoaded still false when the buyer type matched none of the branches: a
        // fresh view given buyer type 4 gets onFail here.
        if (!isAdLoaded)
            mBannerAdListener.onFail(new Exception("Load splash ad fail"));
    }

    /**
     * The break tracer runs before adDisplayed is cleared because it is given the current ad. It
     * is skipped once the video has ended or a break was already reported.
     */
    public void release() {
        if (!videoPlayEnd && !trackBreaked) {
            trackBreaked = true;
            mTracker.reportBreakTracer(adDisplayed);
        }
        adDisplayed = null;
        price = 0;
        isAdLoaded = false;
        clickCount = 0;
        web_click_count = 0;

        // Nothing here recreates the WebView, so getWebView keeps returning the destroyed
        // instance.
        if (imageWebView != null) {
            imageWebView.destroy();
        }
    }

    /**
     * Request for private bid.
     *
     * @param placementID - Placement id of the Banner ad
     * @param listener    - A {@link BidRequestListener} that receives bid request status
     */
    public void requestBid(String placementID, BidRequestListener listener) {
        // Both fields are stored before fetchServerBid because it reads them. The result arrives
        // through the listener before this method returns.
        mBidRequestListener = listener;
        mPlacementID = placementID;
        fetchServerBid();
    }

    public void setAdDisplayed(Ad adDisplayed) {
        this.adDisplayed = adDisplayed;
    }

    /**
     * Set the Banner Ad to be large or small size. true for large, false for small.
     *
     * @param isLarge - true for large, false for small
     */
    public void setLarge(boolean isLarge) {
        // Converts dp to pixels with the screen density and truncates with the int cast. At
        // density 1.5 the large size gives 450 by 253 px (169 × 1.5 = 253.5). At density 2.0 the
        // small size gives 640 by 100 px.
        this.isLarge = isLarge;

        float width = 0;
        float height = 0;
        if (isLarge) {
            imageView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            imageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 169, getResources().getDisplayMetrics());
            width = 300;
            height = 169;
        } else {
            imageView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            imageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            width = 320;
            height = 50;
        }

        // The WebView always gets the same dp size as the image view. width and height are
        // overwritten by both branches above, so their initial 0 is never used.
        imageWebView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        imageWebView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
    }


    /**
     * Needs a prior successful preload. It dispatches on the buyerType field and calls the same
     * showAdContent for types 1, 2 and 3. Any other type is reported as onNoAdAvailable, and
     * exceptions go to onFail.
     */
    public void showAd() {

        if (!isAdLoaded) {
            Log.e(NetworkConstants.TAG, "No Ad Loaded. Please load Ad before invoke show method.");
            mBannerAdListener.onNoAdAvailable(mBannerView);
            return;
        }
        showReqID = UUID.randomUUID().toString();

        try {
            if (isLarge()) {
                mTracker.trackEvent(3, 300F, 169F, showReqID, mPlacementID);
            } else {
                mTracker.trackEvent(2, 320F, 50F, showReqID, mPlacementID);
            }

            if (mBannerViewController == null) {
                mBannerViewController = new BannerController(mContext, this);
            }


            Log.e(NetworkConstants.TAG, "buyertype" + adDisplayed.buyertype);
            if (buyerType == 1) {
                mBannerViewController.showAdContent(showReqID, mPlacementID);
            } else if (buyerType == 2) {
                mBannerViewController.showAdContent(showReqID, mPlacementID);
            } else if (buyerType == 3) {
                mBannerViewController.showAdContent(showReqID, mPlacementID);
            } else {
                Log.e(NetworkConstants.TAG, "buyertype:" + adDisplayed.buyertype + ",");
                mBannerAdListener.onNoAdAvailable(mBannerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(NetworkConstants.TAG, "Internal error when showing banner ad");
            mBannerAdListener.onFail(e);
        }
    }

    /**
     * Same checks, tracking and buyer-type dispatch as showAd(), except that display goes through
     * the controller's showAd with the given container.
     */
    public void showAd(ViewGroup containerView) {

        if (!isAdLoaded) {
            Log.e(NetworkConstants.TAG, "No Ad Loaded. Please load Ad before invoke show method.");
            mBannerAdListener.onNoAdAvailable(mBannerView);
            return;
        }
        showReqID = UUID.randomUUID().toString();

        try {
            if (isLarge()) {
                mTracker.trackEvent(3, 300F, 169F, showReqID, mPlacementID);
            } else {
                mTracker.trackEvent(2, 320F, 50F, showReqID, mPlacementID);
            }

            if (mBannerViewController == null) {
                mBannerViewController = new BannerController(mContext, this);
            }


            Log.e(NetworkConstants.TAG, "buyertype" + adDisplayed.buyertype);
            if (buyerType == 1) {
                mBannerViewController.showAd(showReqID, mPlacementID, containerView);
            } else if (buyerType == 2) {
                mBannerViewController.showAd(showReqID, mPlacementID, containerView);
            } else if (buyerType == 3) {
                mBannerViewController.showAd(showReqID, mPlacementID, containerView);
            } else {
                Log.e(NetworkConstants.TAG, "buyertype:" + adDisplayed.buyertype + ",");
                mBannerAdListener.onNoAdAvailable(mBannerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(NetworkConstants.TAG, "Internal error when showing banner ad");
            mBannerAdListener.onFail(e);
        }

    }

    /**
     * onLoaded comes from preload and onNoAdAvailable from showAd. onClick comes from the first
     * image tap or the first intercepted WebView navigation. onFail covers load, preload, show and
     * click errors.
     */
    public interface BannerAdListener {
        void onClick(BannerView bannerView);

        void onFail(Exception e);

        void onLoaded(BannerView bannerView);

        void onNoAdAvailable(BannerView bannerView);

        void onShow(BannerView bannerView);
    }

    public WebView getWebView() {
        return imageWebView;
    }

    public AdTracker getTracker() {
        return mTracker;
    }

    /**
     * loadCount counts navigations for this client over the view's whole life; release does not
     * reset it.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        public int loadCount = 0;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i("AdCaffe2", "ssl error");
        }

        // With an ad attached, the first navigation fires onClick and passes true to
        // handleWebViewClick. From the second on, it passes false: loadCount goes 0→1 with true,
        // then 1→2 with false. Returning true tells the WebView the host handled the URL. Any
        // exception returns false, so the WebView loads the URL itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (adDisplayed == null) {
                   return false;
                }

                if (loadCount < 1 && mBannerAdListener != null) {
                    mBannerAdListener.onClick(mBannerView);
                }

                loadCount++;

                boolean noInvokeCustomer = true;

                if (loadCount >= 2)
                {
                    noInvokeCustomer = false;
                }

                return mDownloadClickHelper.handleWebViewClick(adDisplayed, url, noInvokeCustomer);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Handles taps on the image view. The first tap per load goes to handleDownloadClick with an
     * empty callback and then to onClick; later taps are ignored until release. An exception goes
     * to onFail, so the banner listener must be set.
     */
    OnClickListener mOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(NetworkConstants.TAG, "Banner AD click");

            try {
                if (adDisplayed == null) {
                    return;
                }
                if (clickCount == 0) {
                    clickCount++;

                    Log.d("DownloadTest", "direct ctatype:" + adDisplayed.ctatype);
                    mDownloadClickHelper.handleDownloadClick(adDisplayed, new AdClickHandler.BuyerTypeThreeClickListener() {
                        @Override
                        public void onBuyerTypeThreeClick() {

                        }
                    });
                    mBannerAdListener.onClick(mBannerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mBannerAdListener.onFail(e);
            }

        }
    };

}
