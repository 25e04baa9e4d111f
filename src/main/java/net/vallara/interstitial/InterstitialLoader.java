/*
 * Wraps the shared AdLoader flow for interstitial placements. loadAd moves the request onto the
 * AcbExecutors executor, adapts the caller's LoadListener into an AdLoader.LoadCallback, and hands
 * both to load. On success the raw ads are recorded for the placement and then converted by
 * InterstitialManager.filterAds, so listeners receive AcbInterstitialAd instances. The placement's
 * PlacementLoader is resolved lazily through the manager singleton and kept in the inherited
 * registry field.
 */
package net.vallara.interstitial;

import java.util.List;

import net.vallara.AdsLoadRecorder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.fake.FakeAd;
import net.vallara.ads.fake.FakeAdFactory;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbExecutors;
import net.vallara.loader.AdLoader;
import net.vallara.loader.PlacementLoader;

public class InterstitialLoader extends AdLoader {
    InterstitialLoader(String placementName) {
        super(placementName);
    }

    /**
     * 加载广告
     *
     * @param count    加载个数
     * @param listener 监听器
     */
    @Exposed
    public void loadAd(final int count, final LoadListener listener) {
        AcbExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With a null listener the callback stays null, and load then treats the call as
                // an invalid request instead of loading.
                LoadCallback callback = null;
                if (listener != null) {
                    callback = new LoadCallback() {
                        @Override
                        public void onAdsLoaded(AdLoader loader, List<AcbAd> ads) {
                            AdsLoadRecorder.getInstance().record(placementName, ads);
                            // The cast holds because AdLoader passes itself, which is this loader,
                            // to the callback.
                            listener.onAdsLoaded((InterstitialLoader) loader,
                                    InterstitialManager.getInstance().filterAds(ads));
                        }

                        @Override
                        public void onAdsFailed(AdLoader loader, AcbError error) {
                            // error can be null here, because AdLoader ends a load that needed no
                            // error by calling onAdsFailed with null.
                            listener.onAdsFailed((InterstitialLoader) loader, error);
                        }
                    };
                }
                load(count, callback);
            }
        });
    }

    /**
     * no fill 产生的广告
     *
     * @return no fill 广告
     */
    @Override
    protected AcbAd createPlaceholderAd() {
        return new FakeAd(FakeAdFactory.create(placementName));
    }

    /**
     * 返回广告位加载器对象
     *
     * @return 返回PlacementLoader
     */
    @Override
    protected synchronized PlacementLoader getRegistry() {
        // Synchronized so concurrent callers resolve the loader once; a null result is not kept,
        // so the lookup is retried on the next call.
        if (registry == null) {
            registry = InterstitialManager.getInstance().getLoader(context, placementName);
        }

        return registry;
    }

    /**
     * 加载监听器
     */
    public interface LoadListener {
        /**
         * 加载广告成功
         *
         * @param loader  返回AcbInterstitialAdLoader
         * @param results 返回广告列表
         */
        void onAdsLoaded(InterstitialLoader loader, List<AcbInterstitialAd> results);

        /**
         * 加载广告失败
         *
         * @param loader 返回AcbInterstitialAdLoader
         * @param error  返回错误
         */
        void onAdsFailed(InterstitialLoader loader, AcbError error);
    }
}
