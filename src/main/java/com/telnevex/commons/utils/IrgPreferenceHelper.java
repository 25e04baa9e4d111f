/*
 * Wraps one SharedPreferences instance chosen at creation: a named private file through create, or
 * the app's default file through getDefault. The plain getters and setters use that cached
 * instance and write with asynchronous apply. The InterProcess pair reopens the same file on each
 * call and writes with commit.
 */
package com.telnevex.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnevex.framework.IrgFrameworkManager;

/**
 * Reads and writes one SharedPreferences file. The "InterProcess" methods open the file with
 * MODE_MULTI_PROCESS so a value written by another process is read fresh.
 */
public class IrgPreferenceHelper {
    private final Context context;
    private final String name;
    private final SharedPreferences preferences;

    private IrgPreferenceHelper(Context context, String name, SharedPreferences preferences) {
        this.context = context;
        this.name = name;
        this.preferences = preferences;
    }

    public static IrgPreferenceHelper create(Context context, String name) {
        // Keeps the application context rather than the caller's, so the helper can be held beyond
        // that caller.
        Context appContext = context.getApplicationContext();
        return new IrgPreferenceHelper(appContext, name, appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The default preferences of the application started by IrgFrameworkManager.init. */
    public static IrgPreferenceHelper getDefault() {
        // This is null until IrgFrameworkManager.init has run, so getDefault needs init first.
        Context appContext = IrgFrameworkManager.getContext();
        return new IrgPreferenceHelper(appContext, null, PreferenceManager.getDefaultSharedPreferences(appContext));
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences interProcess() {
        // A null name marks the default helper; package "com.example.app" gives
        // "com.example.app_preferences", the file the default preferences use.
        String file = name != null ? name : context.getPackageName() + "_preferences";
        return context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
    }

    public int getIntInterProcess(String key, int defaultValue) {
        return interProcess().getInt(key, defaultValue);
    }

    public void putIntInterProcess(String key, int value) {
        // commit writes synchronously, so the value is on disk before this returns and another
        // process can read it.
        interProcess().edit().putInt(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk later; a null value removes the key.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
