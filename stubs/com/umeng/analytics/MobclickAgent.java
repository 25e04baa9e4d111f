/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records every event it
 * is given, in order, in {@link #events} instead of uploading it, and prints it, one line each.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    /** One recorded event: its id, its label (or null) and a copy of its parameters. */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<String, String> params;

        Event(String id, String label, Map<String, String> params) {
            this.id = id;
            this.label = label;
            this.params = params == null ? Collections.<String, String>emptyMap() : new HashMap<>(params);
        }

        @Override
        public String toString() {
            return id + (label != null ? "(" + label + ")" : "") + params;
        }
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();

    private static void record(Event event) {
        events.add(event);
        System.out.println("MobclickAgent.onEvent(" + event + ")");
    }

    public static void onEvent(Context context, String eventId) {
        record(new Event(eventId, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(new Event(eventId, label, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record(new Event(eventId, null, params));
    }
}
