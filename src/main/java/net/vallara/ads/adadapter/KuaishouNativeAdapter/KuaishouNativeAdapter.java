/*
 * Loads native ads from the Kuaishou SDK for one AcbAdRequest and reports the outcome through the
 * AcbAdapter notify methods. onLoad checks the request on the calling thread, then posts the scene
 * build and load call onto the shared executor handler. The SDK answers on nativeAdListener, which
 * wraps the first returned ad in a KuaishouNativeAd or reports a failure. SDK setup is delegated
 * to KuaishouSdkManager, which isSdkInitialized also consults.
 */
package net.vallara.ads.adadapter.KuaishouNativeAdapter;

import android.app.Application;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdUtils;
import net.vallara.toutiao.KuaishouSdkManager;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;

public class KuaishouNativeAdapter extends AcbAdapter {

    private KuaishouNativeAdapter parentAdapter;
    private static final String logTag = "KuaishouNativeAdapter";


    public KuaishouNativeAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }


    public static boolean initSDK(Context context) {
        // Always reports success without doing any work; the SDK setup happens in initializeSDK.
        return true;
    }

    public static void initializeSDK(Application app, Runnable runnable) {

        // Initialization goes through the same manager and handler the rewarded video adapter
        // uses.
        KuaishouSdkManager.initialize(app, runnable, AcbExecutors.getInstance().getHandler());
    }


    @Override
    protected boolean isSdkInitialized() {
        return KuaishouSdkManager.isInitialized();
    }

    @Override
    public void onLoad() {

        // Both checks run before anything is posted, so a bad request fails at once with error 15
        // when there is no placement id or error 14 when AdUtils rejects its requirements.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.error("Toutiao Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                KsScene scene = null;
                try {
                    // Only the first placement id is used, and it must parse as a decimal long,
                    // e.g. "1234" becomes 1234L; a non-numeric id throws and is reported through
                    // notifyLoadFailed.
                    String placementId = adRequest.getPlacementIds()[0];
                    long id = Long.parseLong(placementId);
                    scene = new KsScene.Builder(id).build();

                } catch (Throwable e) {
                    AcbLog.debug( "kuaishou Native Long.parseLong ====> errorMsg = " + e.getMessage());
                    notifyLoadFailed(AcbError.create("KuaishouNative",e.getMessage()));
                    return;
                }
                // Load start is reported only after the scene builds, so a bad id yields a failure
                // with no preceding start.
                notifyLoadStarted();
                KsAdSDK.getLoadManager().loadNativeAd(scene, nativeAdListener);

            }
        });
    }

    /**
     * A field initializer, so the listener exists before onLoad can post its runnable.
     */
    KsLoadManager.NativeAdListener nativeAdListener = new KsLoadManager.NativeAdListener() {

        @Override
        public void onError(int errorCode, String errorMsg) {
            AcbLog.debug("Kuaishou native draw onError ====> errorCode = " + errorCode + " errorMsg = " + errorMsg);

            notifyLoadFailed(AcbError.create("KuaishouNative", errorCode, errorMsg));

        }

        @Override
        public void onNativeAdLoad(List<KsNativeAd> list) {

            // A null or empty result is reported as no fill rather than as an SDK error.
            if (list == null || list.size() == 0) {
                notifyLoadFailed(AcbError.create("KuaishouNative", "No fill"));
                return;
            }
            // Only the first ad is wrapped; any further ads in the list are ignored.
            KuaishouNativeAd nativeAd = new KuaishouNativeAd(adRequest, list.get(0), context);
            List<AcbNativeAd> nativeAds = new ArrayList<>();
            nativeAds.add(nativeAd);
            notifyLoadSucceeded(nativeAds);
        }
    };

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);
    }
}
