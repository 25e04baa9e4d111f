package net.vallara.ads.adadapter.TestvendorSplashAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.vallara.ads.adadapter.TestAdapter;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;

/** Test-only splash adapter of vendor TESTVENDOR; its ad puts a view into the container. */
public class TestvendorSplashAdapter extends TestAdapter {

    public TestvendorSplashAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    @Override
    protected AcbAd createAd() {
        return new AcbAd(adRequest) {
            @Override
            public void onShow(Activity activity, ViewGroup container) {
                container.addView(new View(activity));
                onAdDisplayed();
            }
        };
    }
}
