/*
 * Process-wide singleton that forwards launch tracking for each library to one LaunchTracker.
 * startSessionForLibrary must run before the two queries; until it does, they report a first-time
 * launch and no update.
 */
package com.telnevex.commons.libraryconfig;

public class IRGLibrarySessionManager {
    private static IRGLibrarySessionManager instance = new IRGLibrarySessionManager();
    private LaunchTracker sessionTracker;

    private IRGLibrarySessionManager() {
        sessionTracker = new LaunchTracker();
    }

    public static IRGLibrarySessionManager getInstance() {
        return instance;
    }

    public boolean isFirstTimeLaunchForLibrary(IRGLibraryConfig.ILibraryProvider provider) {
        return sessionTracker.isFirstTimeLaunch(provider);
    }

    public boolean isFirstTimeLaunchSinceUpdateForLibrary(IRGLibraryConfig.ILibraryProvider provider) {
        return sessionTracker.isFirstLaunchSinceUpdate(provider);
    }

    /**
     * Each call re-reads the stored versions and overwrites the stored last-launch version. A
     * second call in the same run therefore sees the current version as already launched.
     */
    public void startSessionForLibrary(IRGLibraryConfig.ILibraryProvider provider) {
        sessionTracker.recordLaunch(provider);
    }
}
