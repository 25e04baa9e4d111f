/*
 * Maps event names to the numeric ids AdEventTracker reports, through a lazily created singleton.
 * The backing map is static and created by the first constructor call. registerEventIds must run
 * before lookups return anything but 0. Tracker code builds names such as "AdShow_13_ecpm_70" at
 * runtime, so an entry here only works if its key matches the built string exactly.
 */
package org.zenlatec.ad.basilevent;

import java.util.HashMap;
import java.util.Map;

public class EventIdRegistry {

    /**
     * The constructor creates the map only when none exists. getInstance calls it at most once.
     */
    private EventIdRegistry() {
        if (EventIdRegistry.eventIds == null) {
            EventIdRegistry.eventIds = new HashMap<>();
        }
    }

    /**
     * Values are boxed Integer or Double, depending on which put method or literal stored them.
     */
    private static Map<String, Object> eventIds;

    private static volatile EventIdRegistry instance;

    /**
     * Uses double-checked locking on the volatile instance field, so concurrent first calls still
     * create a single registry.
     */
    public static EventIdRegistry getInstance() {
        if (EventIdRegistry.instance == null) {
            synchronized (EventIdRegistry.class) {
                if (EventIdRegistry.instance == null) {
                    EventIdRegistry.instance = new EventIdRegistry();
                }
            }
        }
        return EventIdRegistry.instance;
    }

    /**
     * Requires the stored value to be an Integer, since a Double would make the cast throw
     * ClassCastException. A missing key returns 0, which callers treat as "do not send".
     */
    public int getEventId(String key) {
        Integer value = (Integer) eventIds.get(key);
        return value == null ? 0 : value;
    }

    /**
     * After a clear, every lookup returns 0 until registerEventIds runs again.
     */
    public void clear() {
        if (eventIds != null) {
            eventIds.clear();
        }
    }

    public void putDouble(String key, double value) {
        eventIds.put(key, value);
    }

    public void putInt(String key, int value) {
        eventIds.put(key, value);
    }

    /**
     * Requires the stored value to be a Double for the cast to unbox. A missing key gives 0.
     */
    public double getDouble(String key) {
        if (eventIds.get(key) == null) {
            return 0;
        } else {
            return (double) eventIds.get(key);
        }
    }

    /**
     * Writes a fixed set of name-to-id pairs. Repeating the call overwrites them with the same
     * values, so running it on every tracked show leaves the contents unchanged. Names the tracker
     * builds but that are absent here, such as "AdShow_1_ecpm_5", stay unregistered and are
     * skipped.
     */
    public void registerEventIds() {
        eventIds.put("Ecpm_30_Event", 11376);
        eventIds.put("Ecpm_50_Event", 11377);

        eventIds.put("Ecpm_70_Event", 11378);
        eventIds.put("Ecpm_90_Event", 11379);
        eventIds.put("Ecpm_110_Event", 11380);

        eventIds.put("Earnings_0.3_Event", 13705);
        eventIds.put("Earnings_0.5_Event", 13706);

        eventIds.put("Earnings_0.7_Event", 13707);
        eventIds.put("Earnings_0.9_Event", 13708);
        eventIds.put("Earnings_1.1_Event", 13709);

        eventIds.put("BearClick_3_Event", 11391);
        eventIds.put("BearClick_9_Event", 11392);

        eventIds.put("BearClick_15_Event", 11393);
        eventIds.put("BearClick_21_Event", 11394);
        eventIds.put("BearClick_27_Event", 11395);
        //展示次数的目标值
        eventIds.put("AdShow_3_Event", 13700);
        eventIds.put("AdShow_5_Event", 13701);

        eventIds.put("AdShow_10_Event", 13702);
        eventIds.put("AdShow_15_Event", 13703);
        eventIds.put("AdShow_20_Event", 13704);
        //25 次展示的上报埋点
        eventIds.put("AdShow_25_ecpm_30", 14302);
        eventIds.put("AdShow_25_ecpm_60", 14303);
        eventIds.put("AdShow_25_ecpm_100", 14304);
        //20 次展示的上报埋点
        eventIds.put("AdShow_20_ecpm_30", 14299);
        eventIds.put("AdShow_20_ecpm_60", 14300);
        eventIds.put("AdShow_20_ecpm_100", 14301);
        //15 次展示的上报埋点
        eventIds.put("AdShow_15_ecpm_30", 14296);
        eventIds.put("AdShow_15_ecpm_60", 14297);
        eventIds.put("AdShow_15_ecpm_100", 14298);
        //13次展示的上报埋点
        eventIds.put("AdShow_13_ecpm_70", 14891);
        eventIds.put("AdShow_13_ecpm_80", 14892);
        eventIds.put("AdShow_13_ecpm_90", 14893);
        eventIds.put("AdShow_13_ecpm_100", 14894);
        eventIds.put("AdShow_13_ecpm_110", 14895);
        //10 次展示的上报埋点
        eventIds.put("AdShow_10_ecpm_30", 14293);
        eventIds.put("AdShow_10_ecpm_60", 14294);
        eventIds.put("AdShow_10_ecpm_70", 14887);
        eventIds.put("AdShow_10_ecpm_80", 14888);
        eventIds.put("AdShow_10_ecpm_90", 14889);

        eventIds.put("AdShow_10_ecpm_100", 14295);
        eventIds.put("AdShow_10_ecpm_110", 14890);
        //8次展示的上报埋点
        eventIds.put("AdShow_8_ecpm_70", 14882);
        eventIds.put("AdShow_8_ecpm_80", 14883);
        eventIds.put("AdShow_8_ecpm_90", 14884);

        eventIds.put("AdShow_8_ecpm_100", 14885);
        eventIds.put("AdShow_8_ecpm_110", 14886);
        //5 次展示的上报埋点
        eventIds.put("AdShow_5_ecpm_30", 14290);
        eventIds.put("AdShow_5_ecpm_60", 14291);

        eventIds.put("AdShow_5_ecpm_70", 16723);
        eventIds.put("AdShow_5_ecpm_80", 16722);
        eventIds.put("AdShow_5_ecpm_90", 16724);

        eventIds.put("AdShow_5_ecpm_100", 14292);
        eventIds.put("AdShow_5_ecpm_5", 14306);
        //1-15 次展示的上报埋点
        eventIds.put("AdShow_1_ecpm_70", 17043);
        eventIds.put("AdShow_2_ecpm_70", 17044);

        eventIds.put("AdShow_3_ecpm_70", 17045);
        eventIds.put("AdShow_4_ecpm_70", 17046);
        eventIds.put("AdShow_6_ecpm_70", 17047);

        eventIds.put("AdShow_7_ecpm_70", 17048);
        eventIds.put("AdShow_9_ecpm_70", 17049);
        eventIds.put("AdShow_11_ecpm_70", 17050);

        eventIds.put("AdShow_12_ecpm_70", 17051);
        eventIds.put("AdShow_14_ecpm_70", 17052);
        eventIds.put("AdShow_15_ecpm_70", 17053);
    }
}
