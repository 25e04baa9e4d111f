/*
 * Sends ad analytics events through AcbAnalytics and EtlParamsUtils and turns durations into
 * bucket labels. Ad chances are tracked per placement. startAdChance stores a timestamped record
 * in pendingAdChances, and endAdChance logs the elapsed time and removes it. endAllAdChances
 * flushes every open record. All three run as tasks on the AcbExecutors executor. Per-placement ad
 * counts are kept in AcbCounterStore by updateAdsCount, and reportDeadAds turns them into discard
 * events.
 */
package net.vallara.ads.base.analytics;

import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.common.framework.storage.AcbCounterStore;
import net.vallara.loader.AcbPlacementEntry;

public class AdEventReporter {

    /**
     * Bucket settings for the format methods: short uses 0.5 s steps up to 10 s, medium 2 s steps
     * up to 30 s, and long 2 s steps up to 60 s.
     */
    private static final int INT_STEP = 2;
    private static final double SHORT_LIMIT = 10.0D;
    private static final double SHORT_STEP = 0.5D;
    private static final double LONG_LIMIT = 60.0D;
    private static final double LONG_STEP = 2.0D;
    private static final int MEDIUM_LIMIT = 30;
    /**
     * Open ad chances keyed by placement name, at most one per placement; it is only touched
     * inside the executor tasks below.
     */
    private static Map<String, AdChanceRecord> pendingAdChances = new HashMap();

    public AdEventReporter() {
    }

    private static JsonObject buildChanceDurationJson(long duration) {
        JsonObject json = new JsonObject();
        json.addProperty("chance_duration", duration);
        return json;
    }

    // Buckets the duration (in seconds) into ranges of width step up to limit
    private static String formatDurationRange(double duration, double limit, double step) {
        // Walks buckets from 0 in steps until one contains the value, for example 3.7 with step
        // 0.5 yields "3.5-4.0s". Values at or above the limit, or negative, fall through to
        // "<limit>s-", such as "10.0s-".
        for (double cur = 0.0D; cur < limit; cur += step) {
            if (duration >= cur && duration < cur + step) {
                return cur + "-" + (cur + step) + "s";
            }
        }

        return limit + "s-";
    }

    public static String formatSeconds(long duration, int limit, int step) {
        // Whole seconds are divided by step, so the label is a bucket index: 7500 ms with limit 30
        // and step 2 gives 7 / 2 = "3s". Above the limit the result is "30+".
        int second = (int) (duration / 1000L);
        return second <= limit ? second / step + "s" : limit + "+";
    }

    public static HashMap<String, String> buildAdParams(AcbAdRequest adRequest) {
        HashMap<String, String> params = new HashMap();
        params.put("placement_name", adRequest.getPlacementName());
        params.put("vendor", adRequest.getVendor().getName());
        params.put("ad_type", adRequest.getAdType());
        putAdIds(params, adRequest.getPlacementIds());
        return params;
    }

    private static Map<String, String> buildAdChanceParams(AdChanceRecord record) {
        Map<String, String> params = new HashMap();
        params.put("ad_type", record.adType);
        params.put("ad_chance", record.adChance);
        return params;
    }

    static void debugLog(String msg) {
        showToastAndLog(msg);
    }

    public static void reportAdChance(final String placementName, final String adType) {
        AcbExecutors.getInstance().execute(new Runnable() {
            public void run() {
                if (AcbSdk.getInstance().isDebugMode()) {
                    AdEventReporter.debugLog("logAdChance AD Chance => " + placementName);
                }

                AcbAnalytics.logEvent("AcbAds_AdChance", "ad_chance", placementName);
                // -1 marks a chance reported without a start/end pair, so it has no duration.
                EtlParamsUtils.logAdChance(new AdChanceRecord(placementName, adType), -1L);
            }
        });
    }

    public static void reportEventRepeated(final String eventName, final Map<String, String> params, final int times) {
        // Posted to the handler rather than the executor; the event is logged times times, nothing
        // is logged when times is 0 or less, and each copy is skipped while AcbSdk.appContext is
        // null.
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            public void run() {
                for (int i = 0; i < times; ++i) {
                    if (AcbSdk.appContext != null) {
                        AcbAnalytics.logEvent(eventName, params);
                    }
                }

            }
        });
    }

    public static void putAdIds(Map<String, String> params, String[] adIds) {
        if (adIds != null && adIds.length > 0) {
            for (int i = 0; i < adIds.length; ++i) {
                if (i == 0) {
                    params.put("id0", adIds[0]);
                } else {
                    // Every index from 2 upward writes "id2" from adIds[2], so only the first
                    // three ids are kept. Five ids yield id0, id1 and id2 from positions 0 to 2.
                    params.put(i == 1 ? "id1" : "id2", adIds[i == 1 ? 1 : 2]);
                }
            }
        } else {
            // A null or empty id array still yields an id0 entry, set to "defaultId".
            params.put("id0", "defaultId");
        }

    }

    /**
     * Counts left over from updateAdsCount are reported as that many "ad_discard" events with
     * reason "dead", and the stored count is then reset to 0 so they are not reported twice.
     */
    public static void reportDeadAds(AcbPlacementEntry adEntry) {
        String key = "AdsCount_" + adEntry.getName();
        Integer lastCount = AcbCounterStore.getInstance().getInt(key, 0);
        if (lastCount != 0) {
            AcbLog.error("AcbAdPlacementController_AdsCount", "Dead Ads: " + lastCount);
            Map<String, String> deadParams = new HashMap();
            deadParams.put("placement_name", adEntry.getName());
            deadParams.put("reason", "dead");
            reportEventRepeated("ad_discard", deadParams, lastCount);
            AcbCounterStore.getInstance().putInt(key, 0);
        }

    }

    public static void updateAdsCount(AcbPlacementEntry adEntry, int newCount) {
        String key = "AdsCount_" + adEntry.getName();
        int lastCount = AcbCounterStore.getInstance().getInt(key, 0);
        // The store is written only when the count actually changes.
        if (lastCount != newCount) {
            AcbLog.error("AcbAdPlacementController_AdsCount", "Count changed: " + lastCount + " to " + newCount);
            AcbCounterStore.getInstance().putInt(key, newCount);
        }

    }

    public static String formatLongDuration(long duration) {
        // Milliseconds become seconds in 2 s buckets, for example 5000 ms gives "4.0-6.0s", and
        // anything from 60 s upward gives "60.0s-".
        return formatDurationRange((float) duration / 1000.0F, LONG_LIMIT, LONG_STEP);
    }

    public static void endAllAdChances() {
        AcbExecutors.getInstance().execute(new Runnable() {
            public void run() {
                if (!pendingAdChances.isEmpty()) {
                    Iterator iterator = pendingAdChances.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, AdChanceRecord> curAdChance = (Map.Entry) iterator.next();
                        if (curAdChance.getValue() != null) {
                            String placementName = curAdChance.getKey();
                            AdChanceRecord adChanceRecord = curAdChance.getValue();
                            long duration = System.currentTimeMillis() - adChanceRecord.startTime;
                            debugLogIfEnabled("请确保 logAdChanceStart、logAdChanceEnd 成对调用！AD Chance => " + placementName);
                            // The event value joins the placement name and the elapsed
                            // milliseconds with "$&".
                            AcbAnalytics.logEvent("AcbAds_AdChance", "ad_chance", placementName + "$&" + duration);
                            EtlParamsUtils.logAdChance(adChanceRecord, duration);
                        }
                    }

                    // The map is cleared once after the loop, so every flushed record is dropped
                    // together.
                    pendingAdChances.clear();
                }
            }
        });
    }

    public static void endAdChance(final String placementName) {
        AcbExecutors.getInstance().execute(new Runnable() {
            public void run() {
                AdChanceRecord adChance = AdEventReporter.pendingAdChances.get(placementName);
                // Ending a chance that was never started logs nothing to analytics and only warns
                // while debugging.
                if (adChance == null) {
                    if (AcbLog.isDebugging()) {
                        AdEventReporter.debugLogIfEnabled("请确保 logAdChanceStart、logAdChanceEnd 成对调用！AD Chance => " + placementName);
                    }

                } else {
                    long duration = System.currentTimeMillis() - adChance.startTime;
                    AcbAnalytics.logEvent("AcbAds_AdChance", "ad_chance", placementName + "$&" + duration);
                    EtlParamsUtils.logAdChance(adChance, duration);
                    AdEventReporter.pendingAdChances.remove(placementName);
                }
            }
        });
    }

    public static void startAdChance(final String placementName, final String adType) {
        AcbExecutors.getInstance().execute(new Runnable() {
            public void run() {
                // A second start for an open placement is ignored, so the original start time is
                // the one measured.
                if (AdEventReporter.pendingAdChances.containsKey(placementName)) {
                    if (AcbLog.isDebugging()) {
                        AdEventReporter.debugLogIfEnabled("请确保 logAdChanceStart、logAdChanceEnd 成对调用！AD Chance => " + placementName);
                    }

                } else {
                    AdEventReporter.pendingAdChances.put(placementName, new AdChanceRecord(placementName, adType));
                }
            }
        });
    }

    public static void reportAdShowFailed(AcbAdRequest adRequest) {
        reportEventRepeated("ad_show_failed", buildAdParams(adRequest), 1);
    }

    public static String formatMediumDuration(long duration) {
        // The int limit widens to 30.0, so 31000 ms gives "30.0s-" and 3000 ms gives "2.0-4.0s".
        return formatDurationRange((float) duration / 1000.0F, MEDIUM_LIMIT, INT_STEP);
    }

    private static void showToastAndLog(String msg) {
        Toast.makeText(AdsContext.getContext(), msg, Toast.LENGTH_SHORT).show();
        AcbLog.error(msg);
    }

    public static String formatShortDuration(long duration) {
        // Fine buckets for short waits, for example 1200 ms gives "1.0-1.5s".
        return formatDurationRange((float) duration / 1000.0F, SHORT_LIMIT, SHORT_STEP);
    }

    public static void debugLogIfEnabled(String msg) {
        if (AcbLog.isDebugging()) {
            // While debugging, the message is shown as a toast and logged at both error and debug
            // level.
            showToastAndLog(msg);
            AcbLog.debug(msg);
        }

    }
}
