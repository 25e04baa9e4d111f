/*
 * Turns a tap on an ad into one action: launching its deep link, opening a URL in WebviewActivity,
 * or fetching the call-to-action URL so DownloadAppManager can download an APK. The two public
 * entry points branch on ad.ctatype, ad.buyertype and ad.buyerid. Each path that acts also reports
 * the ad's click-tracking URLs through the AdTracker. APK fetches finish on the HTTP callback
 * thread and are posted to mainHandler before the download starts; placementId, adRequest and
 * index are only passed on for download logging.
 */
package com.ad.adcaffe.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.customtabs.WebviewActivity;
import com.ad.adcaffe.network.AdHttpClient;
import com.ad.adcaffe.network.AdTracker;
import com.ad.adcaffe.network.NetworkConstants;
import com.ad.adcaffe.network.RequestSigner;

import java.io.IOException;
import java.util.Locale;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AdClickHandler {
  Context context;
  /**
   * Bound to the context's main looper so the download, which shows a Toast, starts on the main
   * thread even when the fetch finishes elsewhere.
   */
  Handler mainHandler;
  String placementId;
  AcbAdRequest adRequest;
  int index;
  private AdTracker tracker;
  /**
   * Goes from 0 to 1 on the first openWebPage call and no further, so only that call reports click
   * URLs for this handler.
   */
  private int trackedLandingCount = 0;

  public AdClickHandler(Context context, AdTracker tracker, String placementId, AcbAdRequest adRequest, int adIndex) {
    this.context = context;
    this.tracker = tracker;

    this.placementId = placementId;
    this.adRequest = adRequest;
    index = adIndex;

    mainHandler = new Handler(context.getMainLooper());
  }

  private void trackClickAndFetch(Ad ad) {
    reportRedirectUrls(ad);
    requestApkDownload(ad);
  }

  /**
   * If launching or reporting throws, for example when no app handles the URI, it reports the
   * fallback and opens fallback in the web view, or ctaurl when fallback is empty.
   */
  private void openDeepLink(Ad ad, String fallback) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad.deeplink));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      reportRedirectUrls(ad);
      tracker.reportDeeplink(ad);
    } catch (Exception e) {
      tracker.reportOpenFallback(ad);
      Log.e(NetworkConstants.TAG, "No app can handle deep link.");
      e.printStackTrace();
      if (TextUtils.isEmpty(fallback)) {
        openLandingUrl(ad);
      } else {
        openWebPage(ad, fallback);
      }
    }
  }

  /**
   * Returns after a successful deep link; an empty deep link or a failed launch falls through to
   * the APK fetch.
   */
  private void handleDownloadCta(Ad ad) {
    AcbLog.debug(NetworkConstants.TAG, "dealCtaTypeTwoDownload  ");
    if (!TextUtils.isEmpty(ad.ad.deeplink)) {
      try {
        AcbLog.debug(NetworkConstants.TAG, "handle deep link.");
        Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad.deeplink));
        deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(deeplinkIntent);

        reportRedirectUrls(ad);
        tracker.reportDeeplink(ad);
        return;
      } catch (Exception e) {
        tracker.reportOpenFallback(ad);
        AcbLog.debug(NetworkConstants.TAG, "No app can handle deep link.");
        e.printStackTrace();
      }
    }
    trackClickAndFetch(ad);
  }

  private void openWebPage(Ad ad, String landWebUrl) {
    AcbLog.debug(NetworkConstants.TAG, "landWebUrl = " + landWebUrl);
    if (trackedLandingCount == 0) {
      reportRedirectUrls(ad);
      trackedLandingCount++;
    }
    Intent webIntent = new Intent(context, WebviewActivity.class);
    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    webIntent.putExtra(WebviewActivity.EXTRA_URL, landWebUrl);
    context.startActivity(webIntent);
  }

  /**
   * The download URL is taken from the response in ApkDownloadRunnable, not from ctaurl directly.
   */
  private void requestApkDownload(Ad ad) {
    AdHttpClient.getInstance().get(ad.ad.ctaurl, new ApkUrlCallback(this, ad));
  }

  private void openDeepLinkOnly(Ad ad) {
    this.openDeepLink(ad, "");
  }


  private void openLandingUrl(Ad ad) {
    AcbLog.debug(NetworkConstants.TAG, "landByUrl  ");
    Intent scanCTALink = new Intent(context, WebviewActivity.class);
    scanCTALink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    scanCTALink.putExtra(WebviewActivity.EXTRA_URL, Uri.parse(ad.ad.ctaurl).
        toString());
    context.startActivity(scanCTALink);
    reportRedirectUrls(ad);
  }

  /**
   * An empty URL list reports nothing.
   */
  private void reportRedirectUrls(Ad ad) {
    for (String redirectUrl : RequestSigner.getClickUrls(ad)) {
      tracker.clickTrack(redirectUrl, ad.redirect);
    }
  }

  /**
   * Precedence is ctatype 2 first, then buyer type 3 with buyer id 1, then the buyer type switch;
   * a buyer type outside 1 to 3 does nothing. The listener is only called for buyer type 3 with
   * another buyer id.
   */
  public void handleDownloadClick(Ad ad, BuyerTypeThreeClickListener buyerTypeThreeClickListener) {
    if (ad == null) {
      return;
    }
    AcbLog.debug(NetworkConstants.TAG, "dealImageViewDownLoadClick ctatype =" +
        ad.ctatype + "; buyertype" + ad.buyertype + "; buyerid" + ad.buyerid);

    if (ad.ctatype == 2) {
      handleDownloadCta(ad);
      return;
    }

    // Only a null or empty ctaurl stops this branch; unlike case 3, the scheme is not checked.
    if (ad.buyertype == 3 && ad.buyerid == 1) {
      String landWebUrl = ad.ad.ctaurl;
      if (landWebUrl == null || landWebUrl.length() <= 0) {
        return;
      }
      Intent intent = new Intent(context, WebviewActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(WebviewActivity.EXTRA_URL, Uri.parse(ad.ad.ctaurl).
          toString());
      context.startActivity(intent);

      reportRedirectUrls(ad);
    } else {
      switch (ad.buyertype) {
        case 1:
          // A deep link must be longer than one character to be tried; otherwise ctaurl opens in
          // the web view.
          if (ad.ad.deeplink != null && ad.ad.deeplink.length() > 1) {
            this.openDeepLinkOnly(ad);
            break;
          } else {
            this.openLandingUrl(ad);
            break;
          }
        case 2:
          if (ad.ad.deeplink != null && ad.ad.deeplink.length() > 1) {
            this.openDeepLinkOnly(ad);
            break;
          } else {
            this.openLandingUrl(ad);
            break;
          }
        case 3:
          String landWebUrl = ad.ad.ctaurl;
          if (landWebUrl == null || !URLUtil.isHttpUrl(landWebUrl) && !URLUtil.isHttpsUrl(ad.ad.ctaurl)) {
            return;
          }
          if (null != buyerTypeThreeClickListener) {
            buyerTypeThreeClickListener.onBuyerTypeThreeClick();
          }
          Intent intent = new Intent(context, WebviewActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra(WebviewActivity.EXTRA_URL, Uri.parse(ad.ad.ctaurl).
              toString());
          context.startActivity(intent);
          reportRedirectUrls(ad);
        default:
          break;
      }
    }
  }

  /**
   * Returns true when it took the URL over. For ctatype 2 only APK links are taken; any other ad
   * type returns true after opening the deep link or the URL.
   */
  public boolean handleWebViewClick(Ad ad, String url, boolean isFirstClick) {
    if (ad == null) {
      return false;
    }
    AcbLog.debug(NetworkConstants.TAG, "dealWebViewClick = " + url + "isFirst =" + isFirstClick);
    if (ad.ctatype == 2) {
      if (isFirstClick) {
        AcbLog.debug(NetworkConstants.TAG, " track click ");
        reportRedirectUrls(ad);
      }

      if (!url.toLowerCase(Locale.ENGLISH).split("\\?")[0].endsWith(DownloadAppManager.APK_SUFFIX))
        return false;
      Log.d("DownloadTest", "url:" + ad.ad.ctaurl);
      DownloadAppManager
          .startDownload(context, url, ad.ad.description, ad.ad.appname, placementId, adRequest, index);
    } else {
      if (ad.ad.deeplink != null && ad.ad.deeplink.length() > 1) {
        // The tapped URL is the fallback, so a failed deep link still opens the page.
        this.openDeepLink(ad, url);
      } else {
        this.openWebPage(ad, url);
      }
    }
    return true;
  }

  public interface BuyerTypeThreeClickListener {
    void onBuyerTypeThreeClick();
  }

  class ApkUrlCallback implements Callback {
    final AdClickHandler handler;
    final Ad ad;

    ApkUrlCallback(AdClickHandler handler, Ad ad) {
      this.handler = handler;
      this.ad = ad;
    }

    @Override
    public void onFailure(Call call, IOException e) {
      Log.i(NetworkConstants.TAG, "GET apk URL error: " + e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
      // Only the request URL is needed, so the body is closed before posting.
      response.close();
      handler.mainHandler.post(new ApkDownloadRunnable(this, response));
    }

    class ApkDownloadRunnable implements Runnable {
      final ApkUrlCallback urlCallback;
      final Response response;

      ApkDownloadRunnable(ApkUrlCallback urlCallback, Response response) {
        this.urlCallback = urlCallback;
        this.response = response;
      }

      @Override
      public void run() {
        // Uses the URL of the request that produced the response, which after any redirects the
        // client followed is the last hop; description and app name become the notification text.
        DownloadAppManager.startDownload(
            urlCallback.handler.context, response.request().url().toString(),
            urlCallback.ad.ad.description, urlCallback.ad.ad.appname,
            urlCallback.handler.placementId, urlCallback.handler.adRequest, urlCallback.handler.index
        );
      }
    }
  }
}
