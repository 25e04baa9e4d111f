/*
 * Turns event parameters, given as a JSON object, as alternating key/value strings or as nothing,
 * into a string map, and every form ends in the map overload. Until the Umeng SDK reports that its
 * init is done, events wait in a shared concurrent queue. The first call after init drains that
 * queue in arrival order before sending the current event, so earlier events reach MobclickAgent
 * first. Each sent event is also written to the debug log.
 */
package com.telnevex.framework.events;

import com.telnevex.framework.IrgFrameworkManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import common.logging.core.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class IrgEventAnalytics {
    private static class PendingEvent {
        String eventName;
        Map<String, String> eventParams;

        PendingEvent(String eventName, Map<String, String> eventParams) {
            this.eventName = eventName;
            this.eventParams = eventParams;
        }
    }

    private static final Queue<PendingEvent> pendingEvents = new ConcurrentLinkedQueue<>();

    private static String buildLogMessage(String eventType, Map<String, String> eventParam) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : eventParam.entrySet()) {
            sb.append(entry).append(", ");
        }
        // Entries are joined with ", " and the trailing separator is cut off; for example {a=1}
        // for "click" gives "( Umeng Data ): click: a=1", while an empty map gives only the prefix
        // and the event type.
        return new StringBuilder("( Umeng Data ): ").append(eventType).append((sb.length() > 0) ? (": " + sb.substring(0, sb.length() - 2)) : sb).toString();
    }

    private static void logDebugEvent(String eventName, Map<String, String> eventParams) {
        String logMessage = buildLogMessage(eventName, eventParams);
        DebugLog.d(logMessage);
    }

    public static void logEvent(String eventName) {
        Map<String, String> empty = new HashMap<>();
        logEvent(eventName, empty);
    }

    /**
     * A null JSON object drops the event entirely; if a JSONException stops the copy, the keys
     * copied before it are still sent.
     */
    public static void logEvent(String eventName, JSONObject props) {
        if (props == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            String key;
            Iterator<String> iterator = props.keys();
            while (iterator.hasNext()) {
                key = iterator.next();

                params.put(key, props.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent(eventName, params);
    }

    public static void logEvent(String eventName, String... props) {
        Map<String, String> params = new HashMap<>();
        if (props != null) {
            int len = props.length;
            // An odd count drops the last unpaired value, and the loop advances i twice per pass;
            // for example ("a","1","b") sends only a=1.
            if (len % 2 != 0) {
                len--;
            }
            for (int i = 0; i < len; i++) {
                params.put(props[i], props[++i]);
            }
        }
        logEvent(eventName, params);
    }

    /**
     * Before init the map is queued as given, so the caller's map is what gets sent later.
     */
    public static void logEvent(String eventName, Map<String, String> eventParams) {
        if (UMConfigure.getInitStatus()) {
            //友盟初始化完成,必须先等pendingEvent上报完成，再上报当前event

            if (!pendingEvents.isEmpty()) {
                // Polling until null also sends events queued by other threads while the drain is
                // running.
                for (PendingEvent pendingEvent = pendingEvents.poll(); pendingEvent != null; pendingEvent = pendingEvents.poll()) {
                    sendEvent(pendingEvent.eventName, pendingEvent.eventParams);
                }
            }
            sendEvent(eventName, eventParams);

        } else {
            pendingEvents.add(new PendingEvent(eventName, eventParams));
        }
    }

    private static void sendEvent(String eventName, Map<String, String> eventParams) {
            logDebugEvent(eventName, eventParams);
            // An empty map uses the parameterless onEvent overload.
            if (eventParams.size() == 0) {
                MobclickAgent.onEvent(IrgFrameworkManager.getContext(), eventName);
            } else {
                MobclickAgent.onEvent(IrgFrameworkManager.getContext(), eventName, eventParams);
            }
    }

}
