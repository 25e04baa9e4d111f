/*
 * Turns each ad impression into threshold-based analytics events during the first 24 hours after
 * the app's first launch. onAdShown is the entry point: it bumps the per-event counter in
 * AdShowStore, and only when shouldTrack allows it and the launch window is still open does it run
 * the show-count, eCPM, cumulative-income and average-eCPM checks, in that order. Those checks
 * read and update shared counters (bear_show_num, bear_ecpm_num) kept in the static
 * AcbCounterStore, so their order matters. Event names resolve to numeric ids through
 * EventIdRegistry, and a name whose id is 0 is never sent. reportEvent can also skip the
 * BasilEventReporter send, based on a per-id postback rate read from the native extension data.
 */
package org.zenlatec.ad.basilevent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.vallara.common.framework.storage.AcbCounterStore;

import org.zenlatec.analytics.Analytics;
import org.zenlatec.ad.EsEvent.EsEventHelper;
import org.zenlatec.support.ExtData;
import org.zenlatec.support.NativeAPI;

public class AdEventTracker {
    /**
     * 1天毫秒数
     */
    public static final long ONE_DAY_MILLIS = 86400000L;

    public static final String TAG = "d";

    private final Context context;

    /**
     * Filled lazily from the EventIdRegistry singleton. Each helper that reads it checks for null
     * first, because it can run before onAdShown assigns it.
     */
    private EventIdRegistry eventIdCache;

    /**
     * recordLaunchTime only writes when no positive launch time is stored yet. Creating more
     * trackers therefore never moves the start of the 24-hour window.
     */
    public AdEventTracker(Context context) {
        this.context = context;
        AdShowStore.recordLaunchTime();
    }

    /**
     * Reports a milestone when the stored show count is exactly 3, 5, 10, 15 or 20, and then
     * increments the count. The value is read before the increment, so AdShow_3_Event fires on the
     * fourth tracked show after a reset.
     */
    private void calculateBearShow() {
        int aimShow = AdShowStore.preferences.getInt("bear_show_num", 0);
        Log.e(TAG, "calculateBearShow----" + aimShow);
        String eventName = null;
        switch (aimShow) {
            case 3:
                eventName = "AdShow_3_Event";
                break;
            case 5:
                eventName = "AdShow_5_Event";
                break;
            case 10:
                eventName = "AdShow_10_Event";
                break;
            case 15:
                eventName = "AdShow_15_Event";
                break;
            case 20:
                eventName = "AdShow_20_Event";
                break;
            default:
                break;
        }
        // The increment happens before the null check, so every call advances the counter, whether
        // or not it hits a milestone.
        AdShowStore.preferences.putInt("bear_show_num", aimShow + 1);

        if (eventName == null) {

            return;
        }
        reportEvent(eventName);
    }

    /**
     * 计算24小时收益，当日累计算
     */
    private void calculateDayIncome(float bear_ecpm_num) {
        Log.e(TAG, "calculateDayIncome---" + bear_ecpm_num);
        // Receives the running eCPM total, not a single show's value. Totals below 300 produce
        // nothing, so whenever the method gets past this check, money is at least 0.3 and exactly
        // one event is chosen.
        if (bear_ecpm_num < 300) {

            return;
        }

        String eventName = null;

        // Worked example: a total of 750 gives money 0.75, which falls in the 0.7 band and reports
        // Earnings_0.7_Event. A later show that keeps the total in that band reports it again.
        double money = bear_ecpm_num / 1000.0f;// 总收益不用除以显示次数
        if(money >= 1.1) {
            eventName = "Earnings_1.1_Event";
        } else if (money >= 0.9) {
            eventName = "Earnings_0.9_Event";
        } else if (money >= 0.7) {
            eventName = "Earnings_0.7_Event";
        } else if (money >= 0.5) {
            eventName = "Earnings_0.5_Event";
        } else if (money >= 0.3) {
            eventName = "Earnings_0.3_Event";
        }

        if (eventName == null) {

            return;
        }
        reportEvent(eventName);
    }

    /**
     * Each bound is checked on its own, so every threshold up to the value fires. For example, 75
     * with prefix "AdShow_2_" tries ecpm_5, ecpm_30, ecpm_60 and ecpm_70, and reportEvent drops
     * any combination that has no registered id.
     */
    private void calculateBearEcpmMax(float aimEcpm, String adType) {
        if (aimEcpm >= 5) {
            String eventName = adType + "ecpm_5";
            reportEvent(eventName);
        }
        if (aimEcpm >= 30) {
            String eventName = adType +  "ecpm_30";
            reportEvent(eventName);
        }
        if (aimEcpm >= 60) {
            String eventName = adType +  "ecpm_60";
            reportEvent(eventName);
        }
        if (aimEcpm >= 70) {
            String eventName = adType +  "ecpm_70";
            reportEvent(eventName);
        }
        if (aimEcpm >= 80) {
            String eventName = adType +  "ecpm_80";
            reportEvent(eventName);
        }
        if (aimEcpm >= 90) {
            String eventName = adType +  "ecpm_90";
            reportEvent(eventName);
        }
        if (aimEcpm >= 100) {
            String eventName = adType +  "ecpm_100";
            reportEvent(eventName);
        }
        if (aimEcpm >= 110) {
            String eventName = adType +  "ecpm_110";
            reportEvent(eventName);
        }
    }

    /**
     * Reads an integer from the application manifest meta-data. Any exception, including a missing
     * meta-data bundle, yields -1, while a bundle without the key yields Bundle.getInt's default
     * of 0.
     */
    private int getMetaDataInt(String key) {
        int id = -1;
        try {
            ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(
                    this.context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            id = metaData.getInt(key);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 按展示总次数计算平均ecpm并上报
     */
    private void calculateAimEcpm() {
        // Runs after calculateBearShow and calculateEcpmLevel have updated both counters, so the
        // count and the total include the current show. Totals of 40 and then 80 give count 2 and
        // total 120, so 60 is checked with prefix "AdShow_2_". Counts outside 1–15, 20 and 25
        // report nothing.
        int bear_show_num = AdShowStore.preferences.getInt("bear_show_num", 0);
        float aimEcpm = AdShowStore.preferences.getFloat("bear_ecpm_num", 0f);
        if (aimEcpm > 0) {
            switch (bear_show_num) {
                case 1:
                    calculateBearEcpmMax(aimEcpm / 1, "AdShow_1_");
                    break;
                case 2:
                    calculateBearEcpmMax(aimEcpm / 2, "AdShow_2_");
                    break;
                case 3:
                    calculateBearEcpmMax(aimEcpm / 3, "AdShow_3_");
                    break;
                case 4:
                    calculateBearEcpmMax(aimEcpm / 4, "AdShow_4_");
                    break;
                case 5:
                    calculateBearEcpmMax(aimEcpm / 5, "AdShow_5_");
                    break;
                case 6:
                    calculateBearEcpmMax(aimEcpm / 6, "AdShow_6_");
                    break;
                case 7:
                    calculateBearEcpmMax(aimEcpm / 7, "AdShow_7_");
                    break;
                case 8:
                    calculateBearEcpmMax(aimEcpm / 8, "AdShow_8_");
                    break;
                case 9:
                    calculateBearEcpmMax(aimEcpm / 9, "AdShow_9_");
                    break;
                case 10:
                    calculateBearEcpmMax(aimEcpm / 10, "AdShow_10_");
                    break;
                case 11:
                    calculateBearEcpmMax(aimEcpm / 11, "AdShow_11_");
                    break;
                case 12:
                    calculateBearEcpmMax(aimEcpm / 12, "AdShow_12_");
                    break;
                case 13:
                    calculateBearEcpmMax(aimEcpm / 13, "AdShow_13_");
                    break;
                case 14:
                    calculateBearEcpmMax(aimEcpm / 14, "AdShow_14_");
                    break;
                case 15:
                    calculateBearEcpmMax(aimEcpm / 15, "AdShow_15_");
                    break;
                case 20:
                    calculateBearEcpmMax(aimEcpm / 20, "AdShow_20_");
                    break;
                case 25:
                    calculateBearEcpmMax(aimEcpm / 25, "AdShow_25_");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The tiers are cumulative. An eCPM of 75 sends the 30, 50 and 70 events in ascending order,
     * and anything below 30 sends none.
     */
    private void calculateEcpm(float aimEcpm) {
        String[] eventNames = null;

        if (aimEcpm >= 110) {
            eventNames = new String[] {"Ecpm_30_Event", "Ecpm_50_Event", "Ecpm_70_Event", "Ecpm_90_Event", "Ecpm_110_Event"};
        } else if (aimEcpm >= 90) {
            eventNames = new String[] {"Ecpm_30_Event", "Ecpm_50_Event", "Ecpm_70_Event", "Ecpm_90_Event"};
        } else if (aimEcpm >= 70) {
            eventNames = new String[] {"Ecpm_30_Event", "Ecpm_50_Event", "Ecpm_70_Event"};
        } else if (aimEcpm >= 50) {
            eventNames = new String[] {"Ecpm_30_Event", "Ecpm_50_Event"};
        } else if (aimEcpm >= 30) {
            eventNames = new String[] {"Ecpm_30_Event"};
        }

        if (eventNames == null) {

            return;
        }

        for (String name : eventNames) {
            if (eventIdCache == null) {
                eventIdCache = EventIdRegistry.getInstance();
            }

            int event_id = eventIdCache.getEventId(name);

            // This is a return, not a skip: the first name without a registered id stops the rest
            // of the list from being sent.
            if (event_id == 0) {

                return;
            }

            // These sends go straight to BasilEventReporter and Analytics. They bypass
            // reportEvent, so they get no postback sampling and no EsEventHelper call.
            BasilEventReporter.getInstance().send(this.context, null, name, event_id);
            Analytics.logEvent(name);
        }
    }

    /**
     * Non-positive eCPM values are rejected here, before anything is sent, so they never reach the
     * running total kept in bear_ecpm_num.
     */
    private void calculateEcpmLevel(float aimEcpm) {
        Log.e(TAG, "ECPM---" + aimEcpm);
        if (aimEcpm <= 0) {

            return;
        }

        calculateEcpm(aimEcpm);
        float bear_ecpm_num = AdShowStore.preferences.getFloat("bear_ecpm_num", 0f);

        AdShowStore.preferences.putFloat("bear_ecpm_num", bear_ecpm_num + aimEcpm);

        // The income check gets the updated sum, not the previously stored value.
        calculateDayIncome(bear_ecpm_num + aimEcpm);

    }

    /**
     * Fires only when this event type's count for the launch window is exactly 3. recordAdShow has
     * already counted the current show by the time this runs.
     */
    private void calculateNeedEvent(String aimEvent) {
        String eventName = null;

        int bear_num = AdShowStore.getDailyShowCount(aimEvent);
        if (bear_num == 3) {
            eventName = "AdShow_3_Event";
        }

        if (eventName == null) {
            return;
        }
        // The id comes from manifest meta-data instead of the registry. It is -1 if that lookup
        // fails.
        int diyEventId = getMetaDataInt("DIY_EVENT_ID");
        BasilEventReporter.getInstance().send(this.context, null, eventName, diyEventId);
        // Analytics receives the fixed Basil_Ad_Show_Event name, while BasilEventReporter receives
        // AdShow_3_Event.
        Analytics.logEvent(Events.ShowEvents.BASIL_AD_SHOW_EVENT);
    }

    /**
     * Resolves the name to an id and applies the postback rate. EsEventHelper and Analytics are
     * called for every name with a non-zero id, whether or not the Basil send happens.
     */
    private void reportEvent(String event_name) {
        if (eventIdCache == null) {
            eventIdCache = EventIdRegistry.getInstance();
        }
        int event_id = eventIdCache.getEventId(event_name);
        Log.e(TAG, "AD event action---" + event_name + "---ID---" + event_id);
        if (event_id == 0) {
            return;
        }

        //判断是否需要上报
        boolean flag = true;
        try {
            GsonBuilder gsonb =  new GsonBuilder();
            Gson gson=gsonb.create();
            Type type = new TypeToken<ExtData>(){}.getType();
            // Any failure while parsing or walking the extension data falls through to the catch
            // block with flag still true, so the event is sent.
            ExtData applyInfo = gson.fromJson(NativeAPI.GetExtData(),type);  //解析扩展数据json
            List<ExtData.EventPostbackDTO> datas = applyInfo.getEventPostback();
            for(ExtData.EventPostbackDTO event:datas) {
                if(event_id == event.getEventId()){
                    //设定postback率，flag=true上报，false不上报
                    double postback = Math.random();
                    if(postback > event.getPostback()){
                        flag = false;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("PostBack",String.valueOf(e));
        }

        //进行上报
        if(flag){
            BasilEventReporter.getInstance().send(this.context, null, event_name, event_id);
        }

        EsEventHelper.sendEventWithAction(event_name, event_id);
        Analytics.logEvent(event_name);
    }

    /**
     * recordAdShow runs first and on every call, and it resets the bear_* counters once the launch
     * window has passed. ecpm_num accumulates outside the tracking block.
     */
    public void onAdShown(String event, float ecpm) {
        AdShowStore.recordAdShow(event);
        if(this.shouldTrack(event) && AdShowStore.isWithinLaunchDay()) {
            calculateNeedEvent(event);// 展示策略
            // The registry is refreshed and refilled on every tracked show. This runs before the
            // eCPM checks so their name lookups find ids.
            eventIdCache = EventIdRegistry.getInstance();

            eventIdCache.registerEventIds();
            calculateEcpmLevel(ecpm);
            calculateBearShow();
            calculateAimEcpm();
        }
        // This total grows on every call, including calls after the launch window or when
        // shouldTrack returns false, unlike bear_ecpm_num.
        float ecpm_num = AdShowStore.preferences.getFloat("ecpm_num", 0f);
        AdShowStore.preferences.putFloat("ecpm_num", ecpm_num + ecpm);
    }

    /**
     * 是否统计该事件，子类可覆盖
     * @param event 广告的事件名
     * @return 返回true
     */
    protected boolean shouldTrack(String event) {
        return true;
    }

    /**
     * Static persisted counters. Keys are formed as the event or strategy type followed by "_" and
     * a suffix, so each type keeps separate counts and timestamps.
     */
    public static class AdShowStore {

        public static final String KEY_LAUNCH_TIME = "statistics_app_launch_time";

        private static final String KEY_AD_LAST_SHOW_TIME = "ad_last_show_time";

        private static final String KEY_AD_DAILY_TIMES = "ad_show_daily_times";

        private static final String KEY_STRATEGY_LAST_SHOW_TIME = "strategy_last_show_time";

        private static final String KEY_STRATEGY_DAILY_TIMES = "strategy_daily_times";

        private static AcbCounterStore preferences = AcbCounterStore.getInstance();

        public static long getLastShowTime(String adType) {
            return preferences.getLong(adType + "_" + KEY_AD_LAST_SHOW_TIME, 0L);
        }

        private static void saveAdDailyTimes(String eventName, int showTimes) {
            preferences.putInt(eventName + "_" + KEY_AD_DAILY_TIMES, showTimes);
        }

        private static void saveAdLastShowTime(String eventName, long showTime) {
            preferences.putLong(eventName + "_" + KEY_AD_LAST_SHOW_TIME, showTime);
        }

        /**
         * Both bounds are strict, so a timestamp that was never stored (0) or lies in the future
         * counts as outside the window.
         */
        private static boolean isWithinOneDay(long currentTime, long targetTime) {
            long subtraction = currentTime - targetTime;
            return subtraction < ONE_DAY_MILLIS && subtraction > 0;
        }

        public static int getDailyShowCount(String eventType) {
            //判断如果当前不在首个24小时内，显示次数置0
            if(AdShowStore.isWithinLaunchDay()){
                return AdShowStore.getAdDailyTimes(eventType);
            } else {
                return 0;
            }
        }

        private static void saveStrategyDailyTimes(String strategyType, int showTimes) {
            preferences.putInt(strategyType + "_" + KEY_STRATEGY_DAILY_TIMES, showTimes);
        }

        private static void saveStrategyLastShowTime(String strategyType, long showTime) {
            preferences.putLong(strategyType + "_" + KEY_STRATEGY_LAST_SHOW_TIME, showTime);
        }

        private static int getAdDailyTimes(String eventType) {
            return preferences.getInt(eventType + "_" + KEY_AD_DAILY_TIMES, 0);
        }

        public static long getLaunchTime() {
            return preferences.getLong(KEY_LAUNCH_TIME, 0L);
        }

        /**
         * Returns the stored count only if the last strategy show was less than a day ago.
         * Otherwise it returns 0 without clearing anything.
         */
        public static int getStrategyDailyCount(String strategyType) {
            long curtTime = now();
            long lastShowTime = getStrategyLastShowTime(strategyType);
            boolean withinOneDay = isWithinOneDay(curtTime, lastShowTime);
            if (withinOneDay) {
                return getStrategyDailyTimes(strategyType);
            }

            return 0;
        }

        /**
         * The window is measured from the first launch time, which recordLaunchTime never moves.
         * Once 24 hours have passed, this stays false.
         */
        private static boolean isWithinLaunchDay() {
            long lastLaunchTime = getLaunchTime();
            long currentTime = now();
            return isWithinOneDay(currentTime, lastLaunchTime);
        }

        public static int getStrategyDailyTimes(String strategyType) {
            return preferences.getInt(strategyType + "_" + KEY_STRATEGY_DAILY_TIMES, 0);
        }

        private static long now() {
            // 毫秒值，UTC时间
            return System.currentTimeMillis();
        }

        public static long getStrategyLastShowTime(String strategyType) {
            return preferences.getLong(strategyType + "_" + KEY_STRATEGY_LAST_SHOW_TIME, 0L);
        }

        /**
         * The ad path and the strategy path both use these keys, so a lapsed window on either path
         * clears the milestone and income totals.
         */
        private static void resetDailyCounters() {
            preferences.putInt("bear_click_num", 0);
            preferences.putInt("bear_show_num", 0);
            preferences.putFloat("bear_ecpm_num", 0f);
        }

        public static void recordLaunchTime() {
            // 保存首次启动时间
            if (!preferences.contains(KEY_LAUNCH_TIME) || preferences.getLong(KEY_LAUNCH_TIME, 0L) <= 0) {
                preferences.putLong(KEY_LAUNCH_TIME, now());
            }
        }

        /**
         * Within the launch window the type's count is incremented. Outside it, the shared bear_*
         * counters are reset and the count restarts at 1 on every call, because the window never
         * reopens.
         */
        public static void recordAdShow(String eventType) {
            long currentTime = now();
            int times;
            if(AdShowStore.isWithinLaunchDay()){
                times = AdShowStore.getAdDailyTimes(eventType) + 1;
            }else {
                resetDailyCounters();
                times = 1;
            }
            AdShowStore.saveAdDailyTimes(eventType, times);
            AdShowStore.saveAdLastShowTime(eventType, currentTime);
        }

        public static void recordStrategyShow(String strategyType) {
            long currentTime = now();
            long lastStrategyShowTime = getStrategyLastShowTime(strategyType);
            boolean withinInterval = isWithinOneDay(currentTime, lastStrategyShowTime);
            int times;

            // The window test is one day since the last strategy show, not the launch-day check that the ad
            // path uses.
            if (withinInterval) {
                int dailyTimes = getStrategyDailyTimes(strategyType);
                times = dailyTimes + 1;
            } else {
                resetDailyCounters();
                times = 1;
            }

            saveStrategyDailyTimes(strategyType, times);
            saveStrategyLastShowTime(strategyType, currentTime);
        }
    }


    /**
     * Holds names passed to Analytics directly.
     */
    public static class Events {

        public static class ShowEvents {

            public static final String BASIL_AD_SHOW_EVENT = "Basil_Ad_Show_Event";

        }

    }
}
