/*
 * Loads one native feed ad through the Baidu SDK and hands it to the framework as a BaiduNativeAd.
 * onLoad does all its work in a runnable on the main handler. That runnable checks that a
 * placement id exists and that the request's requirements are met, then builds a
 * BaiduNativeManager for the first placement id and requests feed ads. Loaded, failed and no-ad
 * callbacks end in notifyLoadSucceeded or notifyLoadFailed. SDK initialisation is delegated to
 * BaiduSdkInitializer, whose state isSdkInitialized reports.
 */
package net.vallara.ads.adadapter.BaiducnNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.AppActivity;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.BaiduSdkInitializer;

public class BaiducnNativeAdapter extends AcbAdapter {

    /**
     * Holds the most recently wrapped ad; each successful load replaces it.
     */
    private BaiduNativeAd nativeAd;

    public static boolean initSDK(Context context) {
        // Always returns true without touching the SDK; real setup goes through initializeSDK.
        return true;
    }

    public static void initializeSDK(final Application app, final Runnable success) {
        // Passes the main handler to the shared initializer along with the success runnable.
        BaiduSdkInitializer.initialize(app, success, AcbExecutors.getInstance().getMainHandler());
    }

    public BaiducnNativeAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    @Override
    protected boolean isSdkInitialized() {
        return BaiduSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        // Because the work is posted, onLoad returns before any check runs, and even the
        // missing-placement failure is reported asynchronously.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no placement id the load fails with error code 15 before any SDK object
                // exists.
                if (adRequest.getPlacementIds().length < 1) {
                    AcbLog.error("Baidu native Adapter onLoad() must have plamentId");
                    notifyLoadFailed(AcbError.create(15));
                    return;
                }
                if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
                    notifyLoadFailed(AcbError.create(14));
                    return;
                }
                try {
                    // Reads the "canLpShowWhenLocked" flag from the request config, defaulting to
                    // false, and applies it through the SDK's static AppActivity setting before
                    // the request is made.
                    AppActivity.canLpShowWhenLocked(AcbConfig.optBoolean(adRequest.getConfigMap(), false,
                            new String[]{"canLpShowWhenLocked"}));
                    // Only the first placement id is used; any further ids are ignored.
                    final String apId = adRequest.getPlacementIds()[0];
                    BaiduNativeManager baiduNativeManager = new BaiduNativeManager(context, apId);
                    RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
                    // This runs only after the manager is built, so an exception from the
                    // constructor reaches the catch without any started notice.
                    notifyLoadStarted();
                    baiduNativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
                        @Override
                        public void onNativeLoad(List<NativeResponse> list) {
                            // A null or empty list fails with error code 20 rather than succeeding
                            // with no ads.
                            if (list == null || list.isEmpty()) {
                                AcbLog.debug("baidu ad is null or empty");
                                notifyLoadFailed(AcbError.create(20));
                            } else {
                                final List ads = new ArrayList<>();
                                // Only the first response is wrapped; if the SDK returns three,
                                // two are dropped.
                                nativeAd = new BaiduNativeAd(adRequest, list.get(0));
                                ads.add(nativeAd);
                                notifyLoadSucceeded(ads);
                            }
                        }

                        @Override
                        public void onLpClosed() {

                        }

                        @Override
                        public void onNativeFail(int code, String message) {
                            AcbLog.debug("onNativeFail reason:" + message);
                            // Both this and onNoAd pass the SDK's own code and message into the
                            // error.
                            notifyLoadFailed(AcbError.create("BaiducnNativeAdapter", code, message));
                        }

                        @Override
                        public void onVideoDownloadSuccess() {

                        }

                        @Override
                        public void onVideoDownloadFailed() {

                        }

                        @Override
                        public void onNoAd(int code, String message) {
                            AcbLog.debug("onNativeFail reason:" + message);
                            notifyLoadFailed(AcbError.create("BaiducnNativeAdapter", code, message));
                        }
                    });

                } catch (Exception e) {
                    // Any exception while setting up or starting the request becomes error 9 with
                    // the full stack trace in its message.
                    notifyLoadFailed(AcbError.create(9,
                            "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });

    }

    @Override
    public void applyDefaultConfig() {
        // The first cache setting works out to 60 * 60 = 3600.
        adRequest.setCacheConfig(60 * 60, 20, 1);

    }

}
