/*
 * Holds shared constants and mutable static settings for event reporting: event name strings,
 * integer event codes, counter key strings, retry bounds, four price ranges and two weight maps
 * keyed by string. Nothing here sends, counts or reads events; other code reads these values. The
 * price bounds and both maps are mutable statics, so a change made by one caller is seen by every
 * other caller in the process.
 */
package org.zenlatec.ad.basilevent;

import java.util.HashMap;
import java.util.Map;

public class EventConfig {
    /**
     * Package-visible and shared. getAppWeights writes into this map and returns it directly
     * rather than a copy.
     */
    static Map<String, Integer> appWeights = new HashMap<>();
    /**
     * getDefaultWeights returns this map directly, so it holds whatever entries callers put
     * through that reference.
     */
    static Map<String, Integer> defaultWeights = new HashMap<>();
    /**
     * A fixed two-character string; callers comparing against it should use equals, not ==, since
     * equal strings built at run time are separate objects.
     */
    public static final String EMPTY_VALUE = "--";

    /**
     * Two fixed bounds, 20 and 30; no code in this class reads them.
     */
    public static final int MAX_RETRY_COUNT = 30;
    public static final int MIN_RETRY_COUNT = 20;

    /**
     * 投放事件的名称与代码
     */
    public final static class EventCodes {
        /**
         * Names follow patterns such as "AdShow_<n>_ecpm_<m>". The integer codes sit beside them,
         * but no field or map here links a name to a code; the pairing exists only by position in
         * the source.
         */
        public static final String AD_SHOW_1_ECPM_70 = "AdShow_1_ecpm_70";
        public static final int EVENT_CODE_11391 = 11391;

        public static final String AD_SHOW_2_ECPM_70 = "AdShow_2_ecpm_70";
        public static final int EVENT_CODE_11392 = 11392;

        public static final String AD_SHOW_3_ECPM_70 = "AdShow_3_ecpm_70";
        public static final int EVENT_CODE_11393 = 11393;


        public static final String AD_SHOW_4_ECPM_70 = "AdShow_4_ecpm_70";
        public static final int EVENT_CODE_11394 = 11394;

        public static final String AD_SHOW_5_ECPM_70 = "AdShow_5_ecpm_70";
        public static final int EVENT_CODE_11395 = 11395;

        /**
         * From here several names have no code constant of their own.
         */
        public static final String AD_SHOW_5_ECPM_60 = "AdShow_5_ecpm_60";

        public static final String AD_SHOW_5_ECPM_5 = "AdShow_5_ecpm_5";

        public static final String AD_SHOW_5_ECPM_30 = "AdShow_5_ecpm_30";


        public static final String AD_SHOW_5_Event = "AdShow_5_Event";
        public static final String AD_SHOW_5_ECPM_80 = "AdShow_5_ecpm_80";
        public static final String AD_SHOW_5_ECPM_90 = "AdShow_5_ecpm_90";
        public static final String AD_SHOW_5_ECPM_100 = "AdShow_5_ecpm_100";


        /**
         * Five consecutive codes, 11376 to 11380, are declared together with no name between them.
         */
        public static final int EVENT_CODE_11376 = 11376;
        public static final int EVENT_CODE_11377 = 11377;
        public static final int EVENT_CODE_11378 = 11378;
        public static final int EVENT_CODE_11379 = 11379;
        public static final int EVENT_CODE_11380 = 11380;
        public static final String AD_SHOW_11_ECPM_70 = "AdShow_11_ecpm_70";

        /**
         * The "_Event" names carry no ecpm part, unlike the "ecpm" names above.
         */
        public static final String AD_SHOW_3_EVENT = "AdShow_3_Event";

        public static final int EVENT_CODE_14304 = 14304;
        public static final String AD_SHOW_10_EVENT = "AdShow_10_Event";

        public static final int EVENT_CODE_14303 = 14303;
        public static final String AD_SHOW_15_EVENT = "AdShow_15_Event";

        public static final int EVENT_CODE_14302 = 14302;
        public static final String AD_SHOW_20_EVENT = "AdShow_20_Event";

        /**
         * Five codes in a row, 13700 to 13704, with no names beside them.
         */
        public static final int EVENT_CODE_13700 = 13700;

        public static final int EVENT_CODE_13701 = 13701;

        public static final int EVENT_CODE_13702 = 13702;

        public static final int EVENT_CODE_13703 = 13703;

        public static final int EVENT_CODE_13704 = 13704;


        /**
         * Four descending codes, 14301 to 14298, with no names beside them.
         */
        public static final int EVENT_CODE_14301 = 14301;

        public static final int EVENT_CODE_14300 = 14300;

        public static final int EVENT_CODE_14299 = 14299;

        public static final int EVENT_CODE_14298 = 14298;


        public static final int EVENT_CODE_17053 = 17053;
        public static final String AD_SHOW_25_ECPM_100 = "AdShow_25_ecpm_100";
        /**
         * From here codes and names alternate, with codes counting down, but the code still does
         * not define which code belongs to which name.
         */
        public static final int EVENT_CODE_14297 = 14297;
        public static final String AD_SHOW_25_ECPM_60 = "AdShow_25_ecpm_60";
        public static final int EVENT_CODE_14296 = 14296;
        public static final String AD_SHOW_25_ECPM_30 = "AdShow_25_ecpm_30";


        public static final int EVENT_CODE_17052 = 17052;

        public static final int EVENT_CODE_14306 = 14306;
        /**
         * "BearClick_<n>_Event" names use the steps 3, 9, 15, 21 and 27; only their string values
         * reach other code, not the order they are declared in.
         */
        public static final String BEAR_CLICK_3_EVENT = "BearClick_3_Event";
        public static final int EVENT_CODE_17051 = 17051;
        public static final String BEAR_CLICK_15_EVENT = "BearClick_15_Event";
        public static final int EVENT_CODE_17050 = 17050;
        public static final String BEAR_CLICK_27_EVENT = "BearClick_27_Event";
        public static final int EVENT_CODE_17046 = 17046;
        public static final String BEAR_CLICK_9_EVENT = "BearClick_9_Event";
        public static final int EVENT_CODE_17045 = 17045;
        public static final String BEAR_CLICK_21_EVENT = "BearClick_21_Event";
        public static final int EVENT_CODE_17044 = 17044;
        public static final int EVENT_CODE_17043 = 17043;


        public static final int EVENT_CODE_17049 = 17049;
        public static final String AD_SHOW_20_ECPM_30 = "AdShow_20_ecpm_30";
        public static final int EVENT_CODE_14295 = 14295;
        public static final String AD_SHOW_20_ECPM_60 = "AdShow_20_ecpm_60";
        public static final int EVENT_CODE_14294 = 14294;
        public static final String AD_SHOW_20_ECPM_100 = "AdShow_20_ecpm_100";
        public static final int EVENT_CODE_14293 = 14293;


        /**
         * Three codes come before any name in this group, so the alternation is offset and
         * matching by position gives no reliable pairing.
         */
        public static final int EVENT_CODE_14895 = 14895;
        public static final int EVENT_CODE_14894 = 14894;
        public static final int EVENT_CODE_14893 = 14893;
        public static final String AD_SHOW_15_ECPM_30 = "AdShow_15_ecpm_30";
        public static final int EVENT_CODE_14892 = 14892;
        public static final String AD_SHOW_15_ECPM_60 = "AdShow_15_ecpm_60";
        public static final int EVENT_CODE_14891 = 14891;
        public static final String AD_SHOW_15_ECPM_70 = "AdShow_15_ecpm_70";
        public static final int EVENT_CODE_14890 = 14890;
        public static final String AD_SHOW_15_ECPM_100 = "AdShow_15_ecpm_100";
        public static final int EVENT_CODE_14889 = 14889;

        public static final String AD_SHOW_10_ECPM_30 = "AdShow_10_ecpm_30";
        public static final int EVENT_CODE_14888 = 14888;
        public static final String AD_SHOW_10_ECPM_60 = "AdShow_10_ecpm_60";
        public static final int EVENT_CODE_14887 = 14887;
        public static final String AD_SHOW_10_ECPM_70 = "AdShow_10_ecpm_70";
        public static final int EVENT_CODE_14886 = 14886;
        public static final String AD_SHOW_10_ECPM_80 = "AdShow_10_ecpm_80";
        public static final int EVENT_CODE_14885 = 14885;
        public static final String AD_SHOW_10_ECPM_90 = "AdShow_10_ecpm_90";
        public static final int EVENT_CODE_14884 = 14884;
        public static final String AD_SHOW_10_ECPM_100 = "AdShow_10_ecpm_100";
        public static final int EVENT_CODE_14883 = 14883;
        public static final String AD_SHOW_10_ECPM_110 = "AdShow_10_ecpm_110";
        public static final int EVENT_CODE_14882 = 14882;

        /**
         * "Ecpm_<m>_Event" names step from 30 to 110.
         */
        public static final String ECPM_30_EVENT = "Ecpm_30_Event";
        public static final int EVENT_CODE_17048 = 17048;

        public static final String ECPM_50_EVENT = "Ecpm_50_Event";
        public static final int EVENT_CODE_17047 = 17047;

        public static final String ECPM_70_EVENT = "Ecpm_70_Event";
        public static final int EVENT_CODE_14292 = 14292;

        public static final String ECPM_90_EVENT = "Ecpm_90_Event";
        public static final int EVENT_CODE_14291 = 14291;

        public static final String ECPM_110_EVENT = "Ecpm_110_Event";
        public static final int EVENT_CODE_14290 = 14290;


        /**
         * The string values contain a dot, e.g. "Earnings_0.3_Event", while the constant names use
         * an underscore because a Java identifier cannot hold a dot.
         */
        public static final String EARNINGS_0_3_EVENT = "Earnings_0.3_Event";
        public static final int EVENT_CODE_13708 = 13708;

        public static final String EARNINGS_0_5_EVENT = "Earnings_0.5_Event";
        public static final int EVENT_CODE_13709 = 13709;

        public static final String EARNINGS_0_7_EVENT = "Earnings_0.7_Event";

        public static final String EARNINGS_0_9_EVENT = "Earnings_0.9_Event";
        public static final int EVENT_CODE_13705 = 13705;


        public static final String EARNINGS_1_1_EVENT = "Earnings_1.1_Event";
        public static final int EVENT_CODE_13706 = 13706;
        /**
         * A code with no name beside it; EARNINGS_0_7_EVENT above also has no code.
         */
        public static final int EVENT_CODE_13707 = 13707;

        public static final int EVENT_CODE_16724 = 16724;
        /**
         * "AdShow_8" names run from 110 down to 70, with codes only beside the first three.
         */
        public static final String AD_SHOW_8_ECPM_110 = "AdShow_8_ecpm_110";
        public static final int EVENT_CODE_16723 = 16723;
        public static final String AD_SHOW_8_ECPM_100 = "AdShow_8_ecpm_100";
        public static final int EVENT_CODE_16722 = 16722;
        public static final String AD_SHOW_8_ECPM_90 = "AdShow_8_ecpm_90";
        public static final String AD_SHOW_8_ECPM_80 = "AdShow_8_ecpm_80";
        public static final String AD_SHOW_8_ECPM_70 = "AdShow_8_ecpm_70";


        public static final String AD_SHOW_9_ECPM_70 = "AdShow_9_ecpm_70";
        public static final String AD_SHOW_7_ECPM_70 = "AdShow_7_ecpm_70";
        public static final String AD_SHOW_6_ECPM_70 = "AdShow_6_ecpm_70";


        public static final String AD_SHOW_14_ECPM_70 = "AdShow_14_ecpm_70";
        public static final String AD_SHOW_12_ECPM_70 = "AdShow_12_ecpm_70";

        /**
         * "AdShow_13" names are declared out of numeric order; each is an independent constant, so
         * order has no effect.
         */
        public static final String AD_SHOW_13_ECPM_100 = "AdShow_13_ecpm_100";
        public static final String AD_SHOW_13_ECPM_90 = "AdShow_13_ecpm_90";
        public static final String AD_SHOW_13_ECPM_80 = "AdShow_13_ecpm_80";
        public static final String AD_SHOW_13_ECPM_70 = "AdShow_13_ecpm_70";
        public static final String AD_SHOW_13_ECPM_110 = "AdShow_13_ecpm_110";

    }

    /**
     * 累加投放的键
     */
    public final static class CounterKeys {
        /**
         * Four distinct lowercase strings; nothing in this class stores or counts with them.
         */
        public static final String ECPM_NUM_KEY = "ecpm_num";
        public static final String BEAR_CLICK_NUM_KEY = "bear_click_num";
        public static final String BEAR_SHOW_NUM_KEY = "bear_show_num";
        public static final String BEAR_ECPM_NUM_KEY = "bear_ecpm_num";

    }


    /**
     * Each of the four ranges A to D defaults to 1..1000. They are public and non-final, so any
     * code can change them at run time, and nothing here checks that min stays at or below max.
     */
    public static int minPriceA = 1;
    public static int maxPriceA = 1000;

    public static int minPriceB = 1;
    public static int maxPriceB = 1000;

    public static int minPriceC = 1;
    public static int maxPriceC = 1000;

    public static int minPriceD = 1;
    public static int maxPriceD = 1000;


    /**
     * Returns the live shared map, so an entry one caller puts is visible to every later caller.
     */
    public static Map<String, Integer> getDefaultWeights() {
        return defaultWeights;
    }

    /**
     * Each call puts the nine fixed entries again, overwriting any value a caller set for those
     * keys. For example, after put("AppLock", 50) the next call restores 80, while keys a caller
     * added under other names stay. Weights range from 70 for "Ad" to 130 for "PermissionAcquire",
     * and the same map is returned, not a copy.
     */
    public static Map<String, Integer> getAppWeights() {
        // HashMap iteration does not follow this insertion order, so callers walking the entries
        // must not rely on it.
        appWeights.put("AutoBooster", 110);
        appWeights.put("AppLock", 80);
        appWeights.put("AdCaffe", 75);
        appWeights.put("Ad", 70);
        appWeights.put("NotificationCenter", 100);
        appWeights.put("PermissionAcquire", 130);
        appWeights.put("PrivateMessage", 85);
        appWeights.put("NotificationOrganizer", 100);
        appWeights.put("SmartLock", 120);
        return appWeights;
    }

}
