/*
 * Records, for each library name, which version was launched first and which last, and stores both
 * in a dedicated preferences file shared across processes. recordLaunch reads the previously
 * stored versions into an in-memory LaunchVersions entry before overwriting the stored last-launch
 * version. The two query methods therefore compare the current version against the state before
 * this launch. Until recordLaunch runs for a name, the queries find no entry.
 */
package com.telnevex.commons.libraryconfig;

import android.text.TextUtils;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.commons.utils.IrgPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

class LaunchTracker {
    private IrgPreferenceHelper preferences;
    /**
     * One snapshot per library name, read and written only inside synchronized (this) blocks.
     */
    private Map<String, LaunchVersions>entries;

    public LaunchTracker() {
        preferences = IrgPreferenceHelper.create(
                IrgFrameworkManager.getContext(),
                "com.telnevex.commons.libraryconfig.LibrarySessionManager"
        );
        entries = new HashMap<>();
    }

    private class LaunchVersions {
        public int currentVersion;
        public int firstLaunchVersion;
        public int lastLaunchVersion;
    }

    private LaunchVersions findEntry(IRGLibraryConfig.ILibraryProvider provider) {
        if (provider == null || TextUtils.isEmpty(provider.getLibraryName())) {
            return null;
        }
        synchronized (this) {
            return entries.get(provider.getLibraryName());
        }
    }

    private String lastLaunchKey(IRGLibraryConfig.ILibraryProvider provider) {
        return "Library_" + provider.getLibraryName() + "_LastLaunchVersion";
    }

    private String firstLaunchKey(IRGLibraryConfig.ILibraryProvider provider) {
        return "Library_" + provider.getLibraryName() + "_FirstLaunchVersion";
    }

    public void recordLaunch(IRGLibraryConfig.ILibraryProvider provider) {
        if ( provider == null || TextUtils.isEmpty(provider.getLibraryName())) {
            return;
        }
        LaunchVersions entry = new LaunchVersions();
        entry.currentVersion = provider.getLibraryVersionNumber();
        // -1 means nothing was stored; the checks below treat any negative stored version as
        // missing.
        entry.lastLaunchVersion = preferences.getIntInterProcess(lastLaunchKey(provider), -1);
        entry.firstLaunchVersion = preferences.getIntInterProcess(firstLaunchKey(provider), -1);

        // Persist the current version right away; the entry keeps the previously stored values.
        preferences.putIntInterProcess(lastLaunchKey(provider), entry.currentVersion);
        if (entry.firstLaunchVersion < 0) {
            preferences.putIntInterProcess(firstLaunchKey(provider), entry.currentVersion);
            entry.firstLaunchVersion = entry.currentVersion;
        }
        synchronized (this) {
            entries.put(provider.getLibraryName(), entry);
        }
    }

    public boolean isFirstTimeLaunch(IRGLibraryConfig.ILibraryProvider provider) {
        LaunchVersions entry = findEntry(provider);
        // Example: a stored last-launch of -1 (never launched) gives true; a stored 3 gives false
        // whatever the current version is.
        return (entry == null || entry.lastLaunchVersion < 0);
    }

    public boolean isFirstLaunchSinceUpdate(IRGLibraryConfig.ILibraryProvider provider) {
        LaunchVersions entry = findEntry(provider);
        if (entry != null && entry.lastLaunchVersion >= 0) {
            // Example: last launch 3 and current 4 gives true; current 3, or a downgrade to 2,
            // gives false.
            return entry.currentVersion > entry.lastLaunchVersion;
        }
        return false;
    }
}
