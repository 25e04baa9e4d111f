package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;

import java.util.Collections;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbConfig;

/**
 * Test-only vendor "TESTVENDOR": its SDK starts in initializeSDK; a load answers as the request's
 * config "result" says: "fill" (one ad), "fail" (vendor error 7) or "silent" (no answer).
 */
public abstract class TestAdapter extends AcbAdapter {

    private static boolean sdkStarted;

    protected TestAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable done) {
        sdkStarted = true;
        done.run();
    }

    @Override
    protected boolean isSdkInitialized() {
        return sdkStarted;
    }

    /** The ad a filled load delivers; only the vendors whose loads fill give one. */
    protected AcbAd createAd() {
        return null;
    }

    @Override
    public void onLoad() {
        notifyLoadStarted();
        String result = AcbConfig.optString(adRequest.getConfigMap(), "fill", "result");
        if ("fill".equals(result)) {
            notifyLoadSucceeded(Collections.singletonList(createAd()));
        } else if ("fail".equals(result)) {
            notifyLoadFailed(AcbError.create("TESTVENDOR", 7, "no ad"));
        }
    }
}
