package tmpadcaffe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ad.adcaffe.adview.banner.BannerView;
import com.ad.adcaffe.adview.customtabs.WebviewActivity;
import com.ad.adcaffe.adview.AdCaffeAd;
import com.ad.adcaffe.adview.BidRequestListener;

import localserver.LocalServers;
import net.vallara.common.adcaffe.AdcaffeInitializer;
import net.vallara.etl.AdsContext;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmpViewsTest {
    @Test public void webview() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, WebviewActivity.class).putExtra(WebviewActivity.EXTRA_URL, "http://127.0.0.1:18080/adcaffe/landing?id=1");
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
        System.out.println("WEBVIEW " + shadowOf((android.webkit.WebView) a.findViewById(net.vallara.ads.R.id.webview)).getLastLoadedUrl());
    }
    @Test public void banner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdsContext.init(app); LocalServers.start(); AdcaffeInitializer.ensureInitialized(app, null);
        BannerView b = new BannerView(app, "wf", null, 0);
        boolean[] ok = new boolean[3];
        b.setBannerAdListener(new BannerView.BannerAdListener() {
            public void onClick(BannerView v) {} public void onFail(Exception e) { e.printStackTrace(); }
            public void onLoaded(BannerView v) { ok[1] = true; } public void onNoAdAvailable(BannerView v) {} public void onShow(BannerView v) { ok[2] = true; }
        });
        b.requestBid("banner-1", new BidRequestListener() { public void onResponse(AdCaffeAd ad) { ok[0] = true; } public void onFail(Exception e) { e.printStackTrace(); } });
        b.preload();
        FrameLayout fl = new FrameLayout(app);
        b.showAd(fl);
        System.out.println("BANNER " + ok[0] + ok[1] + ok[2] + " price " + b.getPrice());
    }
}
