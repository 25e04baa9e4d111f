package com.ad.adcaffe.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker URLs whose request failed, kept under the time they failed until they are sent again.
 */
public class TrackerCache {
    private static TrackerCache instance;
    private final SharedPreferences prefs;

    private TrackerCache(Context context) {
        prefs = context.getSharedPreferences("adcaffe_tracker_cache", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new TrackerCache(context.getApplicationContext());
        }
    }

    public static TrackerCache getInstance(Context context) {
        init(context);
        return instance;
    }

    public int count() {
        return prefs.getAll().size();
    }

    public void trimOldest() {
        String oldest = null;
        for (String key : prefs.getAll().keySet()) {
            if (oldest == null || Long.parseLong(key) < Long.parseLong(oldest)) {
                oldest = key;
            }
        }
        if (oldest != null) {
            prefs.edit().remove(oldest).apply();
        }
    }

    /** Two URLs that fail in the same millisecond both stay: a taken key moves on to the next. */
    public synchronized void save(String key, String url) {
        long time = Long.parseLong(key);
        while (prefs.contains(Long.toString(time))) {
            time++;
        }
        prefs.edit().putString(Long.toString(time), url).apply();
    }

    /** Removes and returns every cached URL. */
    public synchronized Map<String, String> takeAll() {
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            all.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        prefs.edit().clear().apply();
        return all;
    }
}
