/*
 * Requests native ads from the SDK for the first placement ID and reports them to the base adapter
 * as GdtNativeAd wrappers. onLoad validates the placement IDs and requirements, then on the main
 * handler creates the SDK loader, reports load start, configures video and asks for the request's
 * load count. When data arrives, one wrapper is made per item. Each video-pattern item also starts
 * a preload and increments pendingVideos, and success is reported once that counter returns to
 * zero. release clears the held references on the main handler.
 */
package net.vallara.ads.adadapter.GdtNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AdUtils;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.common.sdk.GdtAdCommon;

public class GdtNativeAdapter extends AcbAdapter {

    public static final String TAG = "GdtNativeAdapter";

    private NativeUnifiedAD nativeUnifiedAD;
    /**
     * Holds every wrapper from the latest load, including video ads still caching, and is the list
     * the success callback reports.
     */
    private ArrayList<AcbAd> adList;
    private List<NativeUnifiedADData> nativeAdDataList;
    /**
     * Count of video preloads started but not yet cached; the load loop and the preload callbacks
     * both use it.
     */
    private int pendingVideos;

    public GdtNativeAdapter(Context context, AcbAdRequest adRequest) {
        super(context, adRequest);
    }

    /**
     * Only rejects devices below API level 9 (Gingerbread) with a logged error; no SDK work
     * happens here.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Baidu support version is 9");
            return false;
        } else {
            return true;
        }
    }

    public static void initializeSDK(Application application, Runnable callback) {
        GdtAdCommon.initialize(application, callback, AcbExecutors.getInstance().getMainHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return GdtAdCommon.isAlreadyInit();
    }

    /**
     * Applies fixed render and play policy values to the loader; it must run after nativeUnifiedAD
     * is assigned and before loadData.
     */
    private void configureVideo() {
        nativeUnifiedAD.setVideoADContainerRender(1);
        nativeUnifiedAD.setVideoPlayPolicy(1);
    }

    @Override
    public void onLoad() {
        String[] plamentIDs = adRequest.getPlacementIds();
        // An empty placement array fails here, which keeps the later [0] index from throwing.
        if (plamentIDs.length <= 0) {
            AcbLog.error("Gdt Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!AdUtils.meetsRequirements(context, adRequest.getRequirements())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                nativeUnifiedAD = new NativeUnifiedAD(context, adRequest.getPlacementIds()[0], new NativeADUnifiedListener() {
                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        // A null or empty list fails with "Null or empty ad list"; the inner size
                        // check repeats the emptiness test.
                        if (list != null && !list.isEmpty()) {
                            AcbLog.debug(TAG, "" + list.size());
                            nativeAdDataList = list;
                            if (nativeAdDataList.size() > 0) {
                                adList = new ArrayList<>();
                                for (NativeUnifiedADData ad : nativeAdDataList) {
                                    AcbLog.debug(TAG, "" + ad);
                                    final GdtNativeAd nativeAd = new GdtNativeAd(adRequest, ad);
                                    adList.add(nativeAd);
                                    AcbLog.debug(TAG, "是不是视频广告？答：" + (ad.getAdPatternType() == 2));

                                    // 视频广告需等视频缓存完成后再回调加载结果
                                    if (ad.getAdPatternType() == 2) {
                                        // Example: three items, two of them video, raise the
                                        // counter to 2. The check after the loop sees 2 and waits,
                                        // the first onVideoCached drops it to 1, and the second
                                        // drops it to 0 and reports all three wrappers.
                                        pendingVideos++;
                                        ad.preloadVideo(new VideoPreloadListener() {
                                            @Override
                                            public void onVideoCached() {
                                                AcbLog.debug(TAG, "onVideoCached");
                                                try {
                                                    // A throwable from the success notification is
                                                    // reported as a load failure with its text appended.
                                                    if (--pendingVideos == 0) {
                                                        // 广告的视频预加载完成
                                                        AcbLog.debug(TAG, "adsLoadFinished:" + adList.size());
                                                        notifyLoadSucceeded(adList);
                                                    }
                                                } catch (Throwable e) {
                                                    notifyLoadFailed(AcbError.create("GdtNative", "onVideoCacheFailed" + e));
                                                }
                                            }

                                            @Override
                                            public void onVideoCacheFailed(int code, String message) {
                                                AcbLog.debug(TAG, "onVideoCacheFailed");
                                                // Each failed video cache reports failure on its
                                                // own, without changing pendingVideos.
                                                notifyLoadFailed(AcbError.create("GdtNative", "onVideoCacheFailed"));
                                            }
                                        });
                                    } else {
                                        AcbLog.debug(TAG, "onADLoaded");
                                    }

                                }
                                // With no video items the counter is still zero here and success
                                // is reported at once; otherwise the last onVideoCached call
                                // reports it.
                                if (pendingVideos == 0) {
                                    notifyLoadSucceeded(adList);
                                }
                            } else {
                                notifyLoadFailed(AcbError.create("GdtNative", "Null ad"));
                            }

                        } else {
                            notifyLoadFailed(AcbError.create("GdtNative", "Null or empty ad list"));
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // A null SDK error is still a failure, with a fixed message instead of a
                        // code.
                        if (adError == null) {
                            notifyLoadFailed(AcbError.create("GdtNative", "Gdt Error null"));
                        } else {
                            notifyLoadFailed(AcbError.create("GdtNative",
                                    adError.getErrorCode(),
                                    adError.getErrorMsg()));
                        }
                    }
                });

                // Load start is reported after the loader exists but before loadData is called, so
                // it comes ahead of any result callback.
                notifyLoadStarted();
                configureVideo();
                AcbLog.debug(TAG, "" + adRequest.getLoadCount());
                // Asks for as many ads as the request's load count; the list handed to onADLoaded
                // decides how many wrappers are made.
                nativeUnifiedAD.loadData(adRequest.getLoadCount());

            }
        });
    }

    @Override
    public void release() {
        super.release();
        // After the base release has run, the references are cleared in a runnable posted to the
        // main handler, the same handler onLoad uses.
        AcbExecutors.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != nativeAdDataList) {
                    nativeAdDataList = null;
                }

                if (null != adList) {
                    adList = null;
                }

                if (null != nativeUnifiedAD) {
                    nativeUnifiedAD = null;
                }
            }
        });

    }

    @Override
    public void applyDefaultConfig() {
        // Fixed cache defaults (3600, 100, 5), the same values the interstitial adapter sets.
        adRequest.setCacheConfig(3600, 100, 5);
    }
}
