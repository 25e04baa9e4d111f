/*
 * Base class for one ad load request against a placement. load validates the request and takes
 * cached ads from the PlacementLoader. If more are needed, the loader attaches itself so the
 * PlacementLoader can later call fetchMore. All listener callbacks run on the main looper through
 * handler, and remaining counts the ads the caller still waits for. A load ends in
 * dispatchFailure, which first tries fallbacks (placeholder and network ads). It then calls
 * onAdsFailed, with a null error when nothing failed, and finishLoading detaches the loader and
 * cancels pending timeouts.
 */
package net.vallara.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.analytics.AdEventReporter;
import net.vallara.core.common.annotation.Exposed;
import net.vallara.core.common.annotation.Internal;
import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.nativeads.NativeAdManager;

public abstract class AdLoader {
    protected Context context;
    protected String placementName;
    protected PlacementLoader registry;
    protected LoadCallback listener;
    private Handler handler;
    private int timeoutMs;
    /**
     * Counts the ads the listener still waits for and drops with each delivery. It can go below
     * zero if more ads arrive than were asked for, so checks use <= 0.
     */
    private int remaining;
    private boolean loading;
    /**
     * Counts the ads still to be pulled by fetchMore. It is copied from remaining when the loader
     * attaches, then counted down separately.
     */
    private volatile int loadedCount;
    private volatile boolean finished;
    /**
     * Start of the load in milliseconds, or -1 when unset. It is reset to -1 after the first
     * success or failure report, so later reports say "invalid_time".
     */
    private long startTime;

    /**
     * 初始化AdLoader的基类
     *
     * @param placement 广告位
     */
    public AdLoader(String placement) {
        this.context = AdsContext.getContext();
        this.timeoutMs = 0;
        this.startTime = -1;
        this.placementName = placement;
    }

    /**
     * 错误码填充广告
     *
     * @return AcbAd
     */
    @Exposed
    protected abstract AcbAd createPlaceholderAd();

    /**
     * 返回广告位
     *
     * @return 广告位
     */
    public String getPlacementName() {
        return placementName;
    }

    /**
     * 返回广告注册表
     *
     * @return 广告注册表
     */
    protected abstract PlacementLoader getRegistry();

    /**
     * 缓存操作
     *
     * @param ads 广告列表
     */
    @Internal
    private void deliverAds(List<AcbAd> ads) {
        this.handler.post(new Runnable() {
            public void run() {
                AdLoader.this.handleLoadedAds(ads);
                // Runs on the main thread after delivery: once nothing remains, the null-error
                // dispatch ends the load.
                if (AdLoader.this.remaining <= 0) {
                    AdLoader.this.dispatchFailure(null);
                }

            }
        });
    }

    /**
     * Load返回错误
     *
     * @param error 错误码
     */
    @Exposed
    private void dispatchFailure(AcbError error) {
        // A finished load ignores late timeouts and completions.
        if (this.finished) {
            return;
        }

        if (this.listener != null) {
            // Fallbacks may deliver ads and clear the error, so the listener can get onAdsFailed
            // with null right after receiving those ads.
            error = this.applyFallbacks(error);
            this.listener.onAdsFailed(this, error);
            if (error != null) {
                this.reportLoadFailure(error);
                this.startTime = -1L;
            }
        }

        this.finishLoading();
    }

    /**
     * 数据返回成功
     *
     * @param ads 广告类型列表
     */
    @Exposed
    private void handleLoadedAds(List<AcbAd> ads) {
        if (ads != null && !ads.isEmpty()) {
            // Once the load has finished or lost its listener, ads go back into the placement
            // cache instead of being dropped.
            if (this.listener != null && !this.finished) {
                this.reportLoadSuccess(ads);
                this.startTime = -1L;
                this.remaining -= ads.size();
                this.listener.onAdsLoaded(this, ads);
            } else {
                this.getRegistry().cacheAds(ads);
            }
        }
    }

    /**
     * 是否需要错误码填充
     *
     * @param error 错误码
     * @return true 需要填充 false不需要填充
     */
    private boolean isFailureFillable(AcbError error) {
        // Null and codes 1, 2 and 4 get no fallback. load raises these for an invalid request, a
        // missing registry and the timeout set through setTimeout.
        return error != null && error.getCode() != 2 && error.getCode() != 4 && error.getCode() != 1;
    }

    /**
     * 上报数据请求失败
     *
     * @param error 错误码
     */
    private void reportLoadFailure(AcbError error) {
        String elapsed_time;
        if (this.startTime == -1L) {
            elapsed_time = "invalid_time";
        } else {
            elapsed_time = AdEventReporter.formatMediumDuration(System.currentTimeMillis() - this.startTime);
        }

        Map<String, String> data = new HashMap();
        data.put("placement_name", this.placementName);
        data.put("reason", AcbError.reasonOf(error));
        data.put("elapsed_time", elapsed_time);
        // Passes remaining as the repeat count, so the outstanding ads are reported rather than
        // the original request size.
        AdEventReporter.reportEventRepeated("ad_load_failed", data, this.remaining);
    }

    /**
     * 错误码填充
     *
     * @param error 错误码
     * @return 填充后的错误码，可能为null
     */
    @Exposed
    private AcbError applyFallbacks(AcbError error) {
        if (!this.isFailureFillable(error)) {
            return error;
        }

        // Nothing is outstanding, so there are no slots to fill.
        if (this.remaining <= 0) {
            return error;
        }

        List ads = new ArrayList();
        // Code 27 comes from the "all_fake" switch in load: every outstanding slot gets a
        // placeholder and the error is cleared.
        if (error.getCode() == 27) {
            for (int n = 0; n < this.remaining; ++n) {
                ads.add(this.createPlaceholderAd());
            }

            this.handleLoadedAds(ads);
            error = null;
        }

        // Next, ads from NativeAdManager's standby session fill what is left when the placement
        // allows network ads. Code 25, the network-ads timeout posted by load, is cleared here
        // even if fewer ads came back.
        if (this.getRegistry() != null && this.canUseNetworkAds()) {
            ads = new ArrayList(NativeAdManager.getInstance().getStandbySession().fetchAds(this.remaining, this.isPreloadEnabled(), this.placementName));
            this.handleLoadedAds(ads);
            if (error != null && error.getCode() == 25) {
                error = null;
            }
        }

        // The "fake_when_no_fill" switch fills any remaining slots with placeholders and clears
        // whatever error is left. If remaining is already zero, the list is empty and
        // handleLoadedAds ignores it.
        if (AppContextHolder.getInstance().isSwitchOn("fake_when_no_fill")) {
            ads = new ArrayList();
            for (int n = 0; n < this.remaining; ++n) {
                ads.add(this.createPlaceholderAd());
            }

            this.handleLoadedAds(ads);
            error = null;
        }

        return error;
    }

    @Exposed
    private void finishLoading() {
        // Clearing listener sends later deliveries to the cache, and removing all handler
        // callbacks drops pending timeout and delivery posts.
        this.listener = null;
        this.finished = true;
        // Uses the field rather than getRegistry, so a loader that was never resolved is not
        // looked up just to detach it.
        if (this.registry != null) {
            this.registry.detachLoader(this);
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 是否可以使用network填充广告
     *
     * @return 是否可以使用
     */
    private boolean canUseNetworkAds() {
        AcbPlacementEntry entry = this.getRegistry().getEntry();
        return entry.getConfig().isNetworkAds() && NativeAdManager.getInstance().getStandbySession() != null;
    }

    private void reportLoadCancel() {
        Map<String, String> data = new HashMap();
        data.put("placement_name", this.placementName);
        AdEventReporter.reportEventRepeated("ad_load_cancel", data, this.remaining);
    }

    /**
     * 取消加载广告
     */
    @Exposed
    public void cancel() {
        // A cancel is reported only for a load still running, but a finished loader is still
        // released.
        if (!this.finished) {
            this.reportLoadCancel();
        }

        this.finishLoading();
        AppContextHolder.getInstance().releaseLoader(this);
    }

    /**
     * 超时接口
     *
     * @param timeoutMs 时间
     */
    @Exposed
    public void setTimeout(int timeoutMs) {
        // Read only when the load's posted task runs; a value of 0 or less means no timeout.
        this.timeoutMs = timeoutMs;
    }

    @Exposed
    public void load(final int count, final LoadCallback listener) {
        // loading is private and never cleared, so each instance loads at most once and a second
        // call does nothing.
        if (this.loading) {
            return;
        }

        // Callbacks are posted to the main looper, so the listener runs on the main thread
        // whatever thread called load.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }

        // If the app context refuses the load, loading stays false and the loader can be used
        // again.
        if (!AppContextHolder.getInstance().tryStartLoad(this, count, listener)) {
            return;
        }

        this.loading = true;
        this.remaining = count;
        this.listener = listener;
        this.handler.post(new Runnable() {
            public void run() {
                AdLoader.this.reportLoadRequest(count);
                AdLoader.this.startTime = System.currentTimeMillis();
                if (AdLoader.this.timeoutMs > 0) {
                    AdLoader.this.failDelayed(AcbError.create(4), AdLoader.this.timeoutMs);
                }

                AcbError error = null;
                // A null listener or a count of zero or less is an invalid request and ends with
                // code 1.
                if (AdLoader.this.listener != null && count > 0) {
                    if (AdLoader.this.getRegistry() == null) {
                        error = AcbError.create(2);
                    } else if (AppContextHolder.getInstance().isSwitchOn("all_no_fill")) {
                        error = AcbError.create(26);
                    } else {
                        if (!AppContextHolder.getInstance().isSwitchOn("all_fake")) {
                            // Cached ads are taken first. Example: a count of 3 with 1 cached ad
                            // leaves remaining at 2.
                            List<AcbAd> ads = AdLoader.this.getRegistry().fetchAds(count, AdLoader.this.isPreloadEnabled(), AdLoader.this.placementName);
                            AdLoader.this.handleLoadedAds(ads);
                            if (AdLoader.this.remaining <= 0) {
                                AdLoader.this.dispatchFailure(null);
                            } else {
                                // The PlacementLoader is attached to pull the rest through
                                // fetchMore. With network ads enabled, a code 25 failure is set
                                // for the placement's configured timeout so the fallbacks can fill
                                // the gap.
                                AdLoader.this.loadedCount = AdLoader.this.remaining;
                                PlacementLoader loader = AdLoader.this.getRegistry();
                                loader.attachLoader(AdLoader.this.context, AdLoader.this);
                                if (AdLoader.this.canUseNetworkAds()) {
                                    AdLoader.this.failDelayed(AcbError.create(25), AdLoader.this.getRegistry().getEntry().getConfig().getTimeout());
                                }
                            }

                            // Returns without dispatching; the load stays open until deliveries, a
                            // timeout or cancel end it.
                            return;
                        }

                        error = AcbError.create(27);
                    }
                } else {
                    // In debug builds an invalid request throws AssertionError on the main thread
                    // instead of failing through the listener.
                    if (AcbLog.isDebugging()) {
                        String message = "";
                        if (AdLoader.this.listener == null) {
                            message = "listener is null";
                        } else {
                            message = "count <= 0";
                        }

                        AcbLog.debug("", message);
                        throw new AssertionError(message);
                    }

                    error = AcbError.create(1);
                }

                AdLoader.this.dispatchFailure(error);
            }
        });
    }

    /**
     * 数据请求失败
     * 调用入口,listener.onAdsFailed
     *
     * @param error 错误码
     */
    @Internal
    void failImmediately(AcbError error) {
        // Posted with no delay, so it runs on the main thread after tasks already queued there.
        this.failDelayed(error, 0L);
    }

    private void failDelayed(AcbError error, long delay) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                AdLoader.this.dispatchFailure(error);
            }
        }, delay);
    }

    @Internal
    boolean isPreloadEnabled() {
        // Returns false when no registry can be resolved.
        return getRegistry() != null ? getRegistry().getEntry().isPreloadEnabled() : false;
    }

    private void reportLoadRequest(int count) {

        Map<String, String> data = new HashMap<>();
        data.put("placement_name", placementName);
        AdEventReporter.reportEventRepeated("ad_load", data, count);
    }

    /**
     * 数据请求成功
     *
     * @param ads 广告数据列表
     */
    private void reportLoadSuccess(List<AcbAd> ads) {
        String elapsed_time;
        if (this.startTime == -1L) {
            elapsed_time = "invalid_time";
        } else {
            elapsed_time = AdEventReporter.formatMediumDuration(System.currentTimeMillis() - this.startTime);
        }

        Map<String, String> data = new HashMap();
        data.put("placement_name", this.placementName);
        data.put("elapsed_time", elapsed_time);
        AdEventReporter.reportEventRepeated("ad_load_success", data, ads.size());
    }

    @Internal
    int fetchMore() {
        // Runs on the caller's thread; only the delivery is posted to the main thread. Example:
        // with loadedCount 2 and 2 ads fetched, it returns 0, and the posted delivery brings
        // remaining to 0, which ends the load.
        List<AcbAd> ads = this.getRegistry().fetchAds(this.loadedCount, this.isPreloadEnabled(), this.placementName);
        int left = this.loadedCount -= ads.size();
        if (ads.size() != 0) {
            this.deliverAds(ads);
        }

        return left;
    }

    /**
     * 加载监听
     */
    public interface LoadCallback {
        /**
         * 加载成功
         *
         * @param loader 加载器
         * @param ads    广告列表
         */
        void onAdsLoaded(AdLoader loader, List<AcbAd> ads);

        /**
         * 加载失败
         *
         * @param loader 加载器
         * @param error  error
         */
        void onAdsFailed(AdLoader loader, AcbError error);
    }
}
