package org.zenlatec.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的事件流管理器
 */
public class Analytics {

    /**
     * Set by init; logEvent calls before that pass a null context.
     */
    public static Context mContext;

    /**
     * 初始化分析库
     *
     * @param context 上下文对象
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * 记录事件
     *
     * @param eventID 事件id
     */
    public static void logEvent(String eventID) {
        MobclickAgent.onEvent(mContext, eventID);
    }

    /**
     * 记录事件
     *
     * @param eventID 事件id
     * @param key     参数键
     * @param value   参数值
     */
    public static void logEvent(String eventID, final String key, final String value) {
        // Builds a single-entry map for the key and value.
        Map<String, String> map = new HashMap<String, String>() {
            {
                put(key, value);
            }
        };
        logEvent(eventID, map);
    }

    /**
     * 记录事件
     *
     * @param eventID   事件id
     * @param valuesMap 参数值表
     */
    public static void logEvent(String eventID, Map<String, String> valuesMap) {
        MobclickAgent.onEvent(mContext, eventID, valuesMap);
    }

}
