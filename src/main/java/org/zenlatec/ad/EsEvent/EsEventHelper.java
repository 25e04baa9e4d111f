/*
 * Each public sender builds a JSONObject of zero or one parameter and hands it with an event name
 * to IrgEventAnalytics.logEvent; sendEvent always uses the event name "channel", with the channel
 * under the same key.
 */
package org.zenlatec.ad.EsEvent;

import com.telnevex.framework.events.IrgEventAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named app events (start channel, game start, ad and login events) with their parameters, sent
 * through the framework's event analytics.
 */
public class EsEventHelper {

    public static void sendEvent(String channel) {
        sendEventJson("channel", param("channel", channel));
    }

    public static void sendEventName(String eventName) {
        sendEventJson(eventName, new JSONObject());
    }

    public static void sendEventWithAction(String eventName, int actionId) {
        sendEventJson(eventName, param("action_id", actionId));
    }

    public static void sendEventJson(String eventName, JSONObject params) {
        IrgEventAnalytics.logEvent(eventName, params);
    }

    /**
     * If put throws JSONException, the trace is printed and the object is returned without the
     * key, so the event is still sent with empty parameters.
     */
    private static JSONObject param(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
