/*
 * Sends ad tracking URLs as asynchronous GET requests and keeps failed ones for a later retry.
 * Most report methods funnel into reportUrl, whose failure callback passes the URL to trackDelayed
 * for storage in TrackerCache. resendCached sends the stored URLs back through reportUrl. The
 * Ad-based methods pick URL lists from the ad's deeplink, video or nurl tracers, fill placeholders
 * first where needed, and return early on null or empty input.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.Model.DeeplinkTracers;
import com.ad.adcaffe.Model.VideoTracers;

import java.io.IOException;
import java.util.ArrayList;

import androidx.annotation.NonNull;

import net.vallara.etl.AcbLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
 Offline ad跟踪事件上报;  上报失败的url会被缓存。
* */
public class AdTracker {
    public static final int TYPE_IMPRESSION = 1;
    public static final int TYPE_CLICK = 2;
    private Context appContext;


    public AdTracker(Context context) {
        // Only the application context is kept, so a long-lived tracker never holds on to an
        // Activity.
        this.appContext = context.getApplicationContext();
    }

    private void reportUrls(ArrayList<String> urls) {
        if(null == urls || urls.isEmpty()) {
            return;
        }
        for (String url: urls) {
            reportUrl(url);
        }
    }


    private void reportUrl(final String url) {
        // The request is asynchronous, so this returns before any result. Only onFailure caches
        // the URL; onResponse closes the body without checking its status code.
        AdHttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AcbLog.debug(NetworkConstants.TAG, "okhttp report failed,url: " + url + "; e" + e.toString());
                trackDelayed(url);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                AcbLog.debug(NetworkConstants.TAG, "okhttp report success,url: " + url);
                response.close();
            }
        });
    }

    /**
     * Reports a show request of the given size to SHOW_EVENT_URL.
     */
    public void trackEvent(int event_type, float width, float height, String requestId, final String placementID) {
        // SHOW_EVENT_URL is read on each call, so setHostUrl affects later events. Floats
        // concatenate with a decimal part, so width 320 and height 50 give w=320.0&h=50.0.
        reportUrl(NetworkConstants.SHOW_EVENT_URL + "?type=" + event_type + "&w=" + width + "&h=" + height
                + "&id=" + Uri.encode(requestId) + "&placement=" + Uri.encode(placementID));
    }

    public void reportOpenFallback(Ad ad) {
        if(ad == null || ad.deeplinktracers == null) {
            return;
        }
        if(ad.deeplinktracers.open_fallback_url == null || ad.deeplinktracers.open_fallback_url.isEmpty()) {
            return;
        }

        reportUrls(ad.deeplinktracers.open_fallback_url);
    }


    public void reportUrlsFor(Ad ad, String requestId, String placementId) {
        for (String url : RequestSigner.buildUrls(ad, appContext.getApplicationContext(), placementId)) {
            reportUrl(url);
        }
    }


    public void handleAdEvent(RequestSigner signer) {
    }

    public void trackDelayed(String url) {
        AcbLog.debug(NetworkConstants.TAG, "track delay:" + url);
        // init runs before getInstance so the cache exists on the first failure. When 20 or more
        // entries are already stored, trimOldest runs once before the URL is saved under the
        // current millisecond timestamp.
        TrackerCache.init(appContext);
        if(TrackerCache.getInstance(appContext).count() > 19) {
            TrackerCache.getInstance(appContext).trimOldest();
        }
        TrackerCache.getInstance(appContext).save("" + System.currentTimeMillis(), url);
    }


    /**
     * Sends the cached URLs again; those that fail again go back into the cache.
     */
    public void resendCached() {
        for (String url : TrackerCache.getInstance(appContext).takeAll().values()) {
            reportUrl(url);
        }
    }

    /**
     * 上报结果
     */
    public void reportResult(String url, int resultCode, String placementId) {
        String reachTime = "" + System.currentTimeMillis();
        // Placeholders are replaced literally: the template ?c={resultcode}&p={placementid} with
        // resultCode 3 and placementId p1 becomes ?c=3&p=p1. A null placementId makes
        // String.replace throw NullPointerException.
        String tempURL = url.replace("{resultcode}", "" + resultCode)
                .replace("{reachtime}", "" + reachTime)
                .replace("{placementid}", placementId);
        reportUrl(tempURL);
    }

    public void clickTrack(String click_track_url, boolean needRedirect) {
        AcbLog.debug(NetworkConstants.TAG, "click_track_url: " + click_track_url + "; needRedirect=" + needRedirect);

        // An empty URL is skipped. A URL that needs its redirects followed is loaded in a hidden
        // WebView (call from a Looper thread).
        if (click_track_url.length() < 1) {
            return;
        }
        if (needRedirect) {
            // Runs with the 20-second timeout and no ad. Errors are only logged, and this path
            // bypasses reportUrl, so a failed redirect chain is never cached.
            new RedirectLoader(appContext, this, null, new RedirectLoader.RedirectCallback() {
                @Override
                public void onRedirectError() {
                    AcbLog.debug(NetworkConstants.TAG, "click redirect failed");
                }
            }).loadUrl(click_track_url, true, "");
            return;
        }

        reportUrl(click_track_url);

    }

    public void reportDeeplink(final Ad ad) {
        if(ad == null || ad.deeplinktracers == null) {
            return;
        }
        if(ad.deeplinktracers.open_url_app == null || ad.deeplinktracers.open_url_app.isEmpty()) {
            return;
        }
        reportUrls(ad.deeplinktracers.open_url_app);
        // new Handler() binds to the calling thread's Looper, so call this from a Looper thread.
        // After 5000 ms, a backgrounded app is taken to mean the deep link opened another app, so
        // dpl_success is reported; otherwise dpl_failed is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdCaffeManager.getInstance(appContext).isAppBackground()) {
                    reportUrls(ad.deeplinktracers.dpl_success);
                } else {
                    reportUrls(ad.deeplinktracers.dpl_failed);

                }
            }
        }, 5000);

    }

    /**
     * 上报brekTrace
     */
    public void reportBreakTracer(Ad ad) {
        if (ad == null || ad.videotracers == null || ad.videotracers.breaktracer == null || ad.videotracers.breaktracer.isEmpty()) {
            return;
        }
        long currentTimestamp = System.currentTimeMillis();
        for (String breaktracer : ad.videotracers.breaktracer) {
            // ${CLIENT_TIMESTAMP} is itself 19 characters, so only longer strings are searched.
            // All tracers in one call share the timestamp taken above.
            if (breaktracer.length() > 19) {
                breaktracer = breaktracer.replace("${CLIENT_TIMESTAMP}", "" + currentTimestamp);
            }
            reportUrl(breaktracer);
        }

    }


    /**
     * 上报endtracer
     */
    public void reportEndTracer(Ad ad) {
        if (ad == null || ad.videotracers == null || ad.videotracers.endtracer == null || ad.videotracers.endtracer.isEmpty()) {
            return;
        }

        reportUrls(ad.videotracers.endtracer);
    }


    public void reportRewardTracer(Ad ad) {
        if (ad == null || ad.videotracers == null || ad.videotracers.rewardtracer == null || ad.videotracers.rewardtracer.isEmpty()) {
            return;
        }
        reportUrls(ad.videotracers.rewardtracer);

    }


    public void reportNurls(Ad ad) {
        if (ad == null) {
            return;
        }
        // Only buyertype 2 sends nurls; any other value, or a null list, reports nothing.
        if(ad.buyertype == 2){
        if(ad.nurls != null) {
            for(String nurl : ad.nurls) {
                reportUrl(nurl);
            }
        }
        }
    }

}
