/*
 * Sends an analytics event whose parameters come from alternating key and value arguments.
 */
package org.zenlatec.core.security;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventLogger {
    public static void logEvent(Context context, String eventId, String ...keyValues) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments are taken two at a time, so an odd trailing key is dropped, e.g. (a, 1, b)
        // gives {a=1}; a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length -1; i += 2) {
            map.put(keyValues[i], keyValues[i+1]);
        }

        MobclickAgent.onEvent(context, eventId, map);
    }
}
