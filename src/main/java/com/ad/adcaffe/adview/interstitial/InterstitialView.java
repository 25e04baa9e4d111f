/*
 * Runs a full screen ad through its life. requestBid asks BidManager for a bid and keeps the
 * returned Ad and its price. preload accepts the bid and fires its nurls, showAd puts this view in
 * a static field and starts InterstitialActivity, and showPreloadedAd draws the image or the
 * markup and fires the impression trackers. Clicks from the image and from markup navigations both
 * pass through handleClick, which counts them so that the listener and the download start only
 * once. preload, showAd and showPreloadedAd all call mListener, so a listener has to be set before
 * the first of them.
 */
package com.ad.adcaffe.adview.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.AdcaffeWebViewBridge;
import com.ad.adcaffe.adview.BidRequestListener;
import com.ad.adcaffe.adview.utils.AdCaffeView;
import com.ad.adcaffe.adview.utils.AdCaffeViewType;
import com.ad.adcaffe.adview.utils.AdCaffeWebViewClient;
import com.ad.adcaffe.adview.utils.NetworkUtils;
import com.ad.adcaffe.download.AdClickHandler;
import com.ad.adcaffe.network.AdTracker;
import com.ad.adcaffe.network.BidManager;
import com.squareup.picasso.Picasso;

import java.util.UUID;

import net.vallara.ads.R;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.core.ads.PlacementInfo;

/**
 * A full screen ad: requestBid, then preload, then showAd, which hosts this view in
 * InterstitialActivity. The ad is an image, or markup (isadm 1) in a WebView that may call
 * "adcaffejava".
 */
public class InterstitialView extends AdCaffeView implements AdCaffeAd, AdcaffeWebViewBridge {
    /**
     * Bound to the main looper; subclasses post listener calls through it because
     * JavascriptInterface methods run on the WebView's own thread, not the main thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdTracker mTracker;
    private final AdClickHandler mClickHandler;
    private final int strategyId;
    private final WebView webView;
    private final TextView closeButton;
    private final TextView timerText;
    private final ProgressBar progressSpinner;
    private final TextView redirectHint;
    /**
     * The bid stored by requestBid. It is null until then and again after release, and the click
     * handlers check it before they act.
     */
    private Ad adDisplayed;
    /**
     * Price of that bid; release resets it to 0.
     */
    private double price;
    private String mPlacementID = "";
    /**
     * Set only by a preload that succeeds. While it is false, showAd refuses to start the
     * activity.
     */
    private boolean isAdLoaded;
    /**
     * Clicks seen so far. Only the click taken at 0 notifies the listener and starts the download,
     * and setClickCount lets the hosting activity reset the count.
     */
    private int clickCount;
    private InterstitialAdListener mListener;
    /**
     * The hosting activity, set through setActivity. While it is null, the bridge calls only
     * report trackers.
     */
    private InterstitialActivity activity;

    public InterstitialView(Context context, String waterfallId, AcbAdRequest adRequest, int strategyId) {
        super(context, null);
        // The ordinal of this type is sent as the ad format. RewardedVideoView and SplashAd
        // overwrite it after this constructor returns and before any requestBid.
        type = AdCaffeViewType.INTERSTITIAL;
        this.strategyId = strategyId;
        mTracker = new AdTracker(context);
        mClickHandler = new AdClickHandler(context, mTracker, waterfallId, adRequest, strategyId);
        inflate(context, R.layout.adcaffe_ad_view, this);
        imageView = findViewById(R.id.adcaffe_image);
        webView = findViewById(R.id.adcaffe_web);
        closeButton = findViewById(R.id.adcaffe_close);
        timerText = findViewById(R.id.adcaffe_timer);
        progressSpinner = findViewById(R.id.adcaffe_progress);
        redirectHint = findViewById(R.id.adcaffe_hint);
        // The markup needs script and DOM storage, and its media may play without a tap. The
        // bridge then exposes onPlayEnd and showClose to that script as adcaffejava.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(this, "adcaffejava");
        webView.setWebViewClient(new AdCaffeWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before a bid is attached, navigations load normally. After that, each navigation
                // counts as a click, and the click handler's answer decides whether the WebView
                // loads the URL itself.
                return adDisplayed != null && handleClick(url);
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image taps are ignored until a bid is attached.
                if (adDisplayed != null) {
                    handleClick(null);
                }
            }
        });
    }

    /** A click on the image (url null) or a navigation of the markup; the listener hears the first. */
    private boolean handleClick(String url) {
        // first is read before the increment. With clickCount at 0, the first call sees true and
        // leaves the count at 1, so every later call sees false.
        boolean first = clickCount == 0;
        clickCount++;
        if (first && mListener != null) {
            mListener.onClick(this);
        }
        // Markup navigations always go to the click handler, which is told whether this is the
        // first click; its answer is returned as the override decision.
        if (url != null) {
            return mClickHandler.handleWebViewClick(adDisplayed, url, first);
        }
        // An image tap shows the spinner and starts the download flow only on the first click;
        // repeated taps only raise the count.
        if (first) {
            progressSpinner.setVisibility(VISIBLE);
            mClickHandler.handleDownloadClick(adDisplayed, null);
        }
        // Image taps are always reported as consumed.
        return true;
    }

    public void requestBid(String placementID, final BidRequestListener listener) {
        mPlacementID = placementID;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sends the screen size in pixels, the type's ordinal as the format, and the strategy id.
        // The BidRequestListener is handed straight to BidManager, while the BidCallback below
        // keeps the bid.
        PlacementInfo info = new PlacementInfo(placementID, metrics.widthPixels, metrics.heightPixels, type.ordinal(), strategyId);
        BidManager.getInstance().requestBid(info, this, listener, new BidManager.BidCallback() {
            @Override
            public void onBid(Ad ad) {
                // preload fails with "Bid not attached" until this callback has run.
                adDisplayed = ad;
                price = ad.price;
            }
        });
    }

    /** Accepts a bid of buyer type 1, 2 or 3; type 2 reports its win notice here. */
    public void preload() {
        // Every outcome goes to mListener, so it has to be set before this call.
        if (adDisplayed == null) {
            mListener.onFail(new Exception("Bid not attached"));
            return;
        }
        if (adDisplayed.buyertype < 1 || adDisplayed.buyertype > 3) {
            mListener.onFail(new Exception("Load ad fail"));
            return;
        }
        // Only a bid that passed both checks is marked loaded and has its nurls reported.
        isAdLoaded = true;
        mTracker.reportNurls(adDisplayed);
        // For an image ad, the first URL is fetched into Picasso's cache so that showPreloadedAd
        // can draw it without waiting; this needs ad.urls to hold at least one entry. Markup is
        // loaded only when the ad is shown.
        if (adDisplayed.isadm != 1) {
            Picasso.with(mContext).load(adDisplayed.ad.urls.get(0)).fetch();
        }
        mListener.onLoaded(this);
    }

    public void showAd() {
        // Without a successful preload, the listener hears onNoAdAvailable and no activity starts.
        if (!isAdLoaded) {
            mListener.onNoAdAvailable(this);
            return;
        }
        // The activity picks this view up from the static field, so the field must be set before
        // startActivity.
        InterstitialActivity.currentView = this;
        Intent intent = new Intent(mContext, InterstitialActivity.class);
        // NEW_TASK lets mContext be a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** Renders the ad, fires its impression trackers and reports the show. */
    public void showPreloadedAd(String placementId) {
        // Exactly one of the two views is made visible: the WebView for markup (isadm 1), and the
        // image view otherwise.
        if (adDisplayed.isadm == 1) {
            imageView.setVisibility(GONE);
            webView.setVisibility(VISIBLE);
            NetworkUtils.loadAdContent(webView, adDisplayed.adm);
        } else {
            webView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            Picasso.with(mContext).load(adDisplayed.ad.urls.get(0)).into(imageView);
        }
        // Each show gets a fresh random id, which is passed with the placement id to the
        // impression trackers.
        mTracker.reportUrlsFor(adDisplayed, UUID.randomUUID().toString(), placementId);
        mListener.onShow(this);
    }

    /**
     * Returns the view to its state before a bid, so preload and showAd fail until a new bid
     * arrives. The WebView is destroyed, so this instance cannot render markup again.
     */
    public void release() {
        adDisplayed = null;
        price = 0;
        isAdLoaded = false;
        clickCount = 0;
        webView.destroy();
    }

    @Override
    @JavascriptInterface
    public void onPlayEnd() {
        // Called from the markup's script. The end tracers fire even when no activity is attached;
        // the countdown is skipped only while the ad is hosted.
        mTracker.reportEndTracer(adDisplayed);
        if (activity != null) {
            activity.skipCountdown();
        }
    }

    @Override
    @JavascriptInterface
    public void showClose() {
        // Ignored when no activity hosts the view.
        if (activity != null) {
            activity.showCloseButton();
        }
    }

    public void setActivity(InterstitialActivity activity) {
        this.activity = activity;
    }

    public void hideProgressSpinner() {
        progressSpinner.setVisibility(GONE);
    }

    public void setRedirectHint(String hint) {
        redirectHint.setText(hint);
        redirectHint.setVisibility(VISIBLE);
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * resumeVideo and pauseVideo pass the activity's lifecycle on to the WebView, so playing media
     * pauses and resumes with it.
     */
    public void resumeVideo() {
        webView.onResume();
    }

    public void pauseVideo() {
        webView.onPause();
    }

    public double getPrice() {
        return price;
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public Ad getAdDisplayed() {
        return adDisplayed;
    }

    public String getmPlacementID() {
        return mPlacementID;
    }

    public TextView getCloseButton() {
        return closeButton;
    }

    public TextView getTimer_image() {
        return timerText;
    }

    public AdTracker getTracker() {
        return mTracker;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return mListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * The events of the ad's life. RewardedVideoView and SplashAd each wrap their own listener in
     * one of these.
     */
    public interface InterstitialAdListener {
        void onFail(Exception e);

        void onLoaded(InterstitialView view);

        void onNoAdAvailable(InterstitialView view);

        void onClick(InterstitialView view);

        void onDismiss(InterstitialView view);

        void onShow(InterstitialView view);
    }
}
