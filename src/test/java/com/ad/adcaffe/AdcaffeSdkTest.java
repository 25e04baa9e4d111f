/*
 * Robolectric tests that drive the ad code against a local server started in setUp: loads through
 * the Adcaffepanda adapters, showing and closing an interstitial, tracker caching and resending,
 * the click outcomes, APK download and install, connection reuse in the tracking client, and the
 * WebView redirect follower. Asynchronous work is polled with waitFor, which idles the main looper
 * between checks. Requests the server saw are read from AdCaffeServer.received, and load returns
 * either the adapter's ad list or its AcbError.
 */
package com.ad.adcaffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.customtabs.WebviewActivity;
import com.ad.adcaffe.adview.interstitial.InterstitialActivity;
import com.ad.adcaffe.download.AdClickHandler;
import com.ad.adcaffe.download.DownloadAppManager;
import com.ad.adcaffe.network.AdHttpClient;
import com.ad.adcaffe.network.AdTracker;
import com.ad.adcaffe.network.RedirectLoader;
import com.ad.adcaffe.network.TrackerCache;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.AdCaffeServer;
import localserver.LocalServers;
import net.vallara.ads.adadapter.AdcaffepandaInterstitialAdapter.AdcaffepandaInterstitialAdapter;
import net.vallara.ads.adadapter.AdcaffepandaNativeAdapter.AdcaffepandaNativeAdapter;
import net.vallara.ads.adadapter.AdcaffepandaRewardedVideoAdapter.AdcaffepandaRewardedVideoAdapter;
import net.vallara.ads.adadapter.AdcaffepandaSplashAdapter.AdcaffepandaSplashAdapter;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.etl.AdsContext;
import net.vallara.sdk.text.FileNameUtils;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdcaffeSdkTest {
    private static final String AD_URL = LocalServers.BASE_URL + "/adcaffe";
    private Application app;

    /**
     * Before each test AdsContext is initialized and the local server started; received is cleared
     * so received() only sees requests made by that test.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdsContext.init(app);
        LocalServers.start();
        AdCaffeServer.received.clear();
    }

    @Test
    public void interstitialBidFromTheAdServerLoadsShowsAndReportsClose() throws Exception {
        // Placement "slot-1" is expected to bring a bid: the result must be the ad list, and the
        // server must have seen both the ad request and the win tracker.
        Object result = load("slot-1");
        AcbInterstitialAd ad = (AcbInterstitialAd) ((List<?>) result).get(0);
        assertTrue(ad.getEcpm() > 0.5f);
        assertTrue(received("/offlinead/v2/request") && received("/track/win?"));

        final boolean[] events = new boolean[2];
        ad.setInterstitialAdListener(new AcbInterstitialAd.InterstitialAdListener() {
            public void onAdDisplayed() { events[0] = true; }
            public void onAdClicked() { }
            public void onAdClosed() { events[1] = true; }
            public void onAdDisplayFailed(AcbError error) { }
        });
        // Robolectric records a started activity instead of launching it, so the test reads the
        // intent and builds InterstitialActivity from it to get the display callback and
        // impression tracker.
        ad.show(Robolectric.buildActivity(Activity.class).setup().get(), "test", false);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        waitFor(() -> events[0] && received("/track/imp?"));

        activity.findViewById(net.vallara.ads.R.id.adcaffe_close).performClick();
        waitFor(() -> events[1]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFillFromTheAdServerEndsInTheAdaptersError() throws Exception {
        // An empty placement id must end in an AcbError, not an ad list.
        assertTrue(load("") instanceof AcbError);
    }

    @Test
    public void bidWithoutPlacementIdFailsTheLoad() throws Exception {
        // request() with no ids gives an empty placementIds list; each of the four adapter types
        // must fail with the same error code, 15.
        for (AcbAdapter adapter : new AcbAdapter[]{new AdcaffepandaInterstitialAdapter(app, request()),
                new AdcaffepandaNativeAdapter(app, request()), new AdcaffepandaRewardedVideoAdapter(app, request()),
                new AdcaffepandaSplashAdapter(app, request())}) {
            assertEquals(15, ((AcbError) load(adapter)).getCode());
        }
    }

    @Test
    public void failedTrackersAreCachedAndResent() throws Exception {
        // The cache is drained first so the count reflects only this test; a click tracker to port
        // 1 on the loopback address cannot connect and is expected to land in the cache.
        TrackerCache.getInstance(app).takeAll();
        AdTracker tracker = new AdTracker(app);
        tracker.clickTrack("http://127.0.0.1:1/unreachable", false);
        waitFor(() -> TrackerCache.getInstance(app).count() == 1);

        // After resendCached, the wait expects the server to have seen the delayed tracker and the
        // cache to still hold one entry.
        tracker.trackDelayed(AD_URL + "/track/retried");
        tracker.resendCached();
        waitFor(() -> received("/track/retried") && TrackerCache.getInstance(app).count() == 1);
    }

    @Test
    public void clickOpensDeeplinkLandingPageOrDownloadAsTheAdSays() throws Exception {
        // The three calls cover the click outcomes: a deeplink starts an activity with that data,
        // a buyertype 1 ad with only a CTA url opens WebviewActivity on it, and a ctatype 2,
        // buyertype 2 ad enqueues a DownloadManager request for the APK.
        AdClickHandler handler = new AdClickHandler(app, new AdTracker(app), "wf", request(""), 0);

        handler.handleDownloadClick(ad("{buyertype:1,ad:{deeplink:'demo://open',ctaurl:'" + AD_URL + "/landing'}}"), null);
        assertEquals("demo://open", shadowOf(app).getNextStartedActivity().getDataString());

        handler.handleDownloadClick(ad("{buyertype:1,ad:{ctaurl:'" + AD_URL + "/landing'}}"), null);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(AD_URL + "/landing", landing.getStringExtra(WebviewActivity.EXTRA_URL));

        String apkUrl = AD_URL + "/apk/game.apk";
        handler.handleDownloadClick(ad("{ctatype:2,buyertype:2,ad:{ctaurl:'" + apkUrl + "',appname:'game'}}"), null);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(apkUrl, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // the download finishes: the install screen opens for the APK
        File apk = new File(DownloadAppManager.getDownloadDir(app), FileNameUtils.toFileName(apkUrl) + ".apk");
        // The expected file is the FileNameUtils name of the APK url plus ".apk" in the download
        // dir; creating it, marking request 0 successful, sending the completion broadcast and
        // idling the main looper so the receiver runs must end in an intent with the APK MIME
        // type.
        assertTrue(apk.createNewFile());
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void apkLinkWithoutSchemeIsFetchedOverHttps() {
        String link = AD_URL.substring("http://".length()) + "/apk/game.apk";
        DownloadAppManager.startDownload(app, link, "", "game", "wf", request(""), 0);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals("https://" + link, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void answeredTrackerGivesItsConnectionBack() throws Exception {
        // Reads AdHttpClient's private client field by reflection to reach its OkHttp
        // ConnectionPool.
        Field field = AdHttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) field.get(AdHttpClient.getInstance())).connectionPool();
        // a tracking pixel: the answer has a body
        new AdTracker(app).clickTrack(AD_URL + "/img/1x1.png", false);
        // OkHttp returns a connection to the pool once the response body is closed, so all
        // connections idle after the pixel arrives shows the tracker closed its response.
        waitFor(() -> received("/img/1x1.png") && pool.connectionCount() == pool.idleConnectionCount());
    }

    @Test
    public void redirectFollowerSurvivesAnUnhandledSchemeAndAFailedSubresource() throws Exception {
        final int[] errors = new int[1];
        // The callback counts how often the loader reports an error; the WebView comes from the
        // loader's private field so its WebViewClient can be called directly.
        RedirectLoader loader = new RedirectLoader(app, new AdTracker(app), null, () -> errors[0]++);
        loader.loadUrl(AD_URL + "/landing", false, "");
        Field field = RedirectLoader.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(loader);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "demo://open"));

        // A 404 on a subresource must not count and an http URL must be left to the WebView, while
        // a 404 on the main frame counts once.
        client.onReceivedHttpError(webView, webRequest(false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(0, errors[0]);
        assertFalse(client.shouldOverrideUrlLoading(webView, AD_URL + "/landing?next"));
        client.onReceivedHttpError(webView, webRequest(true), new WebResourceResponse("text/html", null, 404, "Not Found", null, null));
        assertEquals(1, errors[0]);
    }

    /**
     * Minimal WebResourceRequest for the landing URL whose only varying answer is isForMainFrame.
     */
    private static WebResourceRequest webRequest(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(AD_URL + "/landing"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * Each vararg becomes a placement id; no argument gives an empty list, while "" gives a list
     * with one empty id.
     */
    private static AcbAdRequest request(String... placementIds) {
        Map<String, Object> config = new HashMap<>();
        config.put("vendor", "ADCAFFEPANDA");
        config.put("placementIds", Arrays.asList(placementIds));
        return new AcbAdRequest("Interstitial", "INTERSTITIAL", "waterfall-1", config);
    }

    /**
     * Gson's fromJson on a String parses leniently, which lets the tests pass single-quoted JSON
     * with unquoted keys.
     */
    private static Ad ad(String json) {
        return new Gson().fromJson(json, Ad.class);
    }

    /** Loads the placement through the Adcaffepanda interstitial adapter; the ads or the error. */
    private Object load(String placementId) throws Exception {
        return load(new AdcaffepandaInterstitialAdapter(app, request(placementId)));
    }

    /**
     * bidConfig is set to the request's "waterfall-1"; the AtomicReference carries the ads or the
     * error from whichever thread calls the listener, and the wait ends at the first callback.
     */
    private Object load(AcbAdapter adapter) throws Exception {
        adapter.bidConfig = "waterfall-1";
        final AtomicReference<Object> result = new AtomicReference<>();
        adapter.startLoad(new AcbAdapter.LoadListener() {
            public void onLoadSucceeded(AcbAdapter a, List<AcbAd> ads) { result.set(ads); }
            public void onLoadFailed(AcbAdapter a, AcbError error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Matches by prefix, so "/track/win?" matches a win tracker whatever its query.
     */
    private static boolean received(String prefix) {
        for (String request : AdCaffeServer.received) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks, then idles the main looper and sleeps 10 ms, for up to 500 rounds, about five
     * seconds plus looper work; the final assertTrue fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
