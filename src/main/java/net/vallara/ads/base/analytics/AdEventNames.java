/*
 * String constants for ad analytics: parameter keys first, then event names, plus two marker
 * annotations. AD_CHANCE and AD_CHANCE_REPORT hold the same value, "ad_chance", so events logged
 * under either name cannot be told apart. Both annotations declare no elements and have SOURCE
 * retention, so they are dropped at compile time and are never visible at runtime.
 */
package net.vallara.ads.base.analytics;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdEventNames {

    // 事件参数
    public static final String PLACEMENT_NAME = "placement_name";
    /**
     * Same key that AdEventReporter.buildAdParams writes as a literal, together with
     * placement_name and ad_type.
     */
    public static final String VENDOR = "vendor";
    public static final String AD_TYPE = "ad_type";
    public static final String BID_PRICE = "bid_price";
    /**
     * ID0 to ID2 match the keys written by AdEventReporter.putAdIds, which records at most three
     * placement ids.
     */
    public static final String ID0 = "id0";
    public static final String ID1 = "id1";
    public static final String ID2 = "id2";
    /**
     * AdEventReporter.reportDeadAds sets this key to "dead".
     */
    public static final String REASON = "reason";
    public static final String ELAPSED_TIME = "elapsed_time";
    public static final String STRATEGY_TYPE = "strategy_type";
    public static final String CURRENT_ROUND = "current_round";
    public static final String REASON_DESCRIPTION = "reason_description";
    public static final String UI_TAG = "ui_tag";

    // 事件名称
    public static final String AD_CHANCE = "ad_chance";
    public static final String CHANNEL_REPORT = "channel_report";
    /**
     * Same value as AD_CHANCE.
     */
    public static final String AD_CHANCE_REPORT = "ad_chance";
    public static final String AD_CHANCE_DURATION = "ad_chance_duration";
    public static final String AD_LOAD = "ad_load";
    public static final String AD_LOAD_CANCEL = "ad_load_cancel";
    public static final String AD_LOAD_SUCCESS = "ad_load_success";
    public static final String AD_LOAD_FAILED = "ad_load_failed";
    public static final String AD_PRELOAD = "ad_preload";
    public static final String AD_FETCH = "ad_fetch";
    public static final String AD_FETCH_SUCCESS = "ad_fetch_success";
    public static final String AD_FETCH_FAILED = "ad_fetch_failed";
    public static final String AD_SHOW_SUCCESS = "ad_show_success";
    public static final String AD_SHOW_SUCCESS_CALLBACK = "ad_show_success_callback";
    /**
     * Event name used by AdEventReporter.reportAdShowFailed.
     */
    public static final String AD_SHOW_FAILED = "ad_show_failed";
    /**
     * Event name that AdEventReporter.reportDeadAds emits once per leftover counted ad.
     */
    public static final String AD_DISCARD = "ad_discard";
    public static final String AD_SHOW_IMPRESSION = "ad_show_impression";
    public static final String AD_CLICK = "ad_click";
    public static final String AD_CLOSE = "ad_close";
    public static final String AD_REWARD = "ad_reward";
    public static final String AD_RETURN = "ad_return";
    public static final String STRATEGY_START = "strategy_start";
    public static final String STRATEGY_SUCCESS = "strategy_success";
    public static final String STRATEGY_AD_LOADED = "strategy_ad_loaded";
    public static final String STRATEGY_FAILED = "strategy_failed";
    public static final String STRATEGY_CANCEL = "strategy_cancel";
    public static final String ADAPTER_REQUEST = "adapter_request";
    public static final String ADAPTER_CANCEL = "adapter_cancel";
    public static final String ADAPTER_SUCCESS = "adapter_success";
    public static final String ADAPTER_FAILED = "adapter_failed";
    public static final String BID = "bid";
    public static final String BID_SUCCESS = "bid_success";
    public static final String BID_FAILED = "bid_failed";

    /**
     * Marker with no elements whose SOURCE retention limits it to compile-time checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventNameSource {
    }

    /**
     * NonNull is applied to the annotation type itself, and like the marker above it is discarded
     * after compilation.
     */
    @NonNull
    @Retention(RetentionPolicy.SOURCE)
    public @interface NonNullEventName {
    }

}
