/*
 * Process-wide store over one private SharedPreferences file, made lazily from AdsContext on the
 * first getInstance call. Each put writes with apply: getters see the value at once, while the
 * disk write happens in the background. Each getter returns the given default when the key is
 * absent. Reading a key stored with a different type makes SharedPreferences throw
 * ClassCastException.
 */
package net.vallara.common.framework.storage;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.etl.AdsContext;

/**
 * Small persistent key-value store of the ad core (counters, flags, pending lists).
 */
public class AcbCounterStore {

    private static final String PREFS_NAME = "acb_counter_store";

    /**
     * Volatile together with the double check in getInstance, so other threads see a fully built
     * store; the lock is taken only while the instance is still null.
     */
    private static volatile AcbCounterStore instance;

    private final SharedPreferences prefs;

    private AcbCounterStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AcbCounterStore getInstance() {
        if (instance == null) {
            synchronized (AcbCounterStore.class) {
                if (instance == null) {
                    // AdsContext must already hold a context by the first call, since the prefs
                    // file is opened from it here.
                    instance = new AcbCounterStore(AdsContext.getContext());
                }
            }
        }
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // Each put opens its own editor, so two puts are two separate writes, not one change made
        // together.
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
