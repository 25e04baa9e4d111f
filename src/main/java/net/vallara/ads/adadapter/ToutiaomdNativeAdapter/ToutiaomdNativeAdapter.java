/*
 * Loads one native ad from the mediation SDK for an AcbAdRequest and reports it to the AcbAdapter
 * base class as a ToutiaomdNativeAd. onLoad checks the placement ids and requirements. It then
 * posts to the shared executor handler, which either loads at once when the SDK config is already
 * available or registers configCallback so that loadNativeAd runs when the config arrives.
 * loadNativeAd builds an ad slot from the request's config map. Its load callback copies the
 * network placement id and eCPM onto the request before calling notifyLoadSucceeded or
 * notifyLoadFailed.
 */
package net.vallara.ads.adadapter.ToutiaomdNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.toutiao.ToutiaomdSdkInitializer;
import net.vallara.toutiao.VideoOptionFactory;

public class ToutiaomdNativeAdapter extends AcbAdapter {

    private static final String TAG = "ToutiaomdNativeAdapter";
    /**
     * Holds the loader created by the latest loadNativeAd call.
     */
    private TTUnifiedNativeAd unifiedNativeAd;
    /**
     * Wrapper built from the first ad in the latest successful load.
     */
    private ToutiaomdNativeAd nativeAd;
    public ToutiaomdNativeAdapter(Context context, AcbAdRequest request) {
        super(context, request);
    }

    /**
     * Always reports true without touching the SDK; the actual start-up goes through
     * initializeSDK.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    /**
     * Delegates to the shared initializer with the executor handler; isSdkInitialized reads that
     * same initializer's state.
     */
    public static void initializeSDK(Application application, Runnable runnable) {
        ToutiaomdSdkInitializer.initialize(application, runnable, AcbExecutors.getInstance().getHandler());

    }

    /**
     * Registered by onLoad when the SDK config is not yet loaded; configLoad then starts the
     * actual request.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("ToutiaomdNativeAdapter", "load ad 在config 回调中加载广告");
            loadNativeAd();

        }
    };

    private void loadNativeAd() {
        // Only the first placement id is used; onLoad has already rejected an empty array.
        String placementId = adRequest.getPlacementIds()[0];
        unifiedNativeAd = new TTUnifiedNativeAd(context, placementId);
        // materialType defaults to "banner", so without that key the express style is requested
        // and any other value picks style type 2; videoStartMuted defaults to true.
        String materialType = AcbConfig.optString(adRequest.getConfigMap(), "banner", new String[]{"materialType"});
        boolean startMuted = AcbConfig.optBoolean(adRequest.getConfigMap(), true, new String[]{"videoStartMuted"});
        // Build Video Adslot
        TTVideoOption videoOption = VideoOptionFactory.buildVideoOption(startMuted);
        // Requests a single ad with a 640x320 image size and a video option built from the muted
        // flag.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setTTVideoOption(videoOption).setImageAdSize(640, 320)
                .setAdCount(1);
        AdSlot adSlot;
        if (materialType.equals("banner")) {
            adSlot = builder.setAdStyleType(AdSlot.TYPE_EXPRESS_AD).build();
        } else {
            adSlot = builder.setAdStyleType(2).build();
        }

        unifiedNativeAd.loadAd(adSlot, new TTNativeAdLoadCallback() {

            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                // A null or empty list is reported as a load failure, not as a success with no
                // ads.
                if (null == ads || ads.isEmpty()) {
                    //返回的广告的个数为0,请求失败
                    notifyLoadFailed(AcbError.create("ToutiaoNative Mediation", "No ad"));
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    notifyLoadFailed(AcbError.create("ToutiaoNative", "No ad"));
                    return;
                }
                // Only the first ad is wrapped, even if the list holds more.
                TTNativeAd ad = ads.get(0);
                if (ad == null) {
                    notifyLoadFailed(AcbError.create("ToutiaoNative", "No ad"));
                    return;
                }

                nativeAd = new ToutiaomdNativeAd(adRequest, ad);
                ArrayList adList = new ArrayList<>();
                adList.add(nativeAd);
                // The network placement id is stored before the eCPM parse, so it is set even when
                // parsing fails.
                ToutiaomdNativeAdapter.this.adRequest.setAdNetworkPlacementId(ad.getAdNetworkRitId());
                try{
                    AcbLog.debug("ToutiaomdNativeAdapter","TtmdPlamentId :"+ ad.getAdNetworkRitId()+",PreEcpm"+  ad.getPreEcpm());
                    // The pre-eCPM string is divided by 100, e.g. "250" becomes 2.5. A null or
                    // non-numeric string throws, and the catch turns that into a load failure
                    // instead of a success without a price.
                    ToutiaomdNativeAdapter.this.adRequest.setEcpm(Float.parseFloat(ad.getPreEcpm()) / 100.0f);
                }catch (Throwable throwable){
                    notifyLoadFailed(AcbError.create("ToutiaoNative", "Ecpm Float.parseFloat fail"));
                    return;
                }

                notifyLoadSucceeded(adList);


            }

            @Override
            public void onAdLoadedFial(AdError adError) {
                AcbLog.debug(TAG, "load Native ad error : " + adError.code + ", " + adError.message);
                notifyLoadFailed(AcbError.create("ToutiaoNative", adError.code, adError.message));

            }


        });
    }


    @Override
    protected boolean isSdkInitialized() {
        return ToutiaomdSdkInitializer.isInitialized();
    }

    @Override
    public void onLoad() {
        AcbConfig.optString(adRequest.getConfigMap(), "690x388", new String[]{"primaryImageSize"});
        // An empty placement array fails with error 15 and unmet requirements with 14; both return
        // before anything is posted.
        if (adRequest.getPlacementIds().length <= 0) {
            AcbLog.debug("Toutiaomd Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // Posting means onLoad returns before the SDK config is checked or any request is made.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TTMediationAdSdk.configLoadSuccess()) {
                    Log.e("ToutiaomdNativeAdapter", "load ad 当前config配置存在，直接加载广告");
                    loadNativeAd();
                } else {
                    Log.e("ToutiaomdNativeAdapter", "load ad 当前config配置不存在，正在请求config配置....");
                    // From here the load only starts if the SDK later calls configLoad; until then
                    // this request reports neither success nor failure.
                    TTAdsSdk.registerConfigCallback(configCallback);
                }
            }
        });

    }

    @Override
    public void applyDefaultConfig() {
        adRequest.setCacheConfig(3600, 100, 5);

    }
}
