package com.telnevex.commons.libraryconfig;

import com.telnevex.framework.IrgFrameworkManager;

import java.util.Map;

/**
 * A control center for libraries to manage their remote config data. Libraries register with
 * this class so that their config data are fetched periodically and updated in background.
 *
 * <ul>
 * <li>Each library is identified by the name its {@link ILibraryProvider} returns. Remote config
 * data are stored locally on device per library.
 * <li>Each library fetches and manages remote config data independently.
 * </ul>
 *
 * The basic usage of this class is to:
 * <ol>
 *     <li>Provide an implementation of {@link ILibraryProvider}</li>
 *     <li>Call {@link #startForLibrary} when the library first loads</li>
 *     <li>Query the data with {@link #getDataForLibrary}</li>
 *     <li>Optionally call {@link #endForLibrary} when the library is unloaded</li>
 * </ol>
 */
public class IRGLibraryConfig {
    /**
     * Created when the class is first loaded, so the application context is read once, at that
     * point.
     */
    private static IRGLibraryConfig instance = new IRGLibraryConfig();
    private LibraryConfigStore store;

    private IRGLibraryConfig() {
        this.store = new LibraryConfigStore(IrgFrameworkManager.getContext());
    }

    public static IRGLibraryConfig getInstance() {
        return instance;
    }

    /**
     * Starts managing remote config for a library. You will need to provide the following:
     * <ul>
     * <li>The remote URL that points to your config file.</li>
     * <li>The initial data bootstrap, used when no locally stored remote data can be used.</li>
     * <li>A Provider object that tells how frequent your remote config data should be fetched.</li>
     * <li>A Listener that will be notified when your remote config data changes.</li>
     * </ul>
     *
     * @param remoteUrl     The URL to your remote config file
     * @param bootstrapData The initial data to be used
     * @param provider      The remote config provider
     * @param listener      The listener that will be notified upon remote config file data change
     */
    public void startForLibrary(String remoteUrl, Map<String, ?> bootstrapData,
                                            ILibraryProvider provider,
                                            ILibraryListener listener) {
        // Does nothing for a null provider or an empty library name. Calling it again for the same
        // name stops the running updater and starts a new one.
        store.startUpdates(remoteUrl, bootstrapData, provider, listener);
    }

    /**
     * Stops managing remote config data for a library and drops its cached data.
     *
     * @param provider The library provider
     */
    public void endForLibrary(ILibraryProvider provider) {
        // Also stops the library's background updater. The downloaded file on disk and its
        // metadata are left in place.
        store.clearCache(provider);
    }

    /**
     * Fetch the latest cached remote config file data. This data may be out of date.
     *
     * @param provider The library provider
     * @return The "Data" entry of the cached config, or null if the provider is null or has no
     * library name.
     */
    public Map<String, ?> getDataForLibrary(ILibraryProvider provider) {
        // The cache is filled only by startForLibrary, so that call must come first in each
        // process.
        return store.getData(provider);
    }


    /**
     * Notation the library needs to implement in order to be managed by remote config manager.
     */
    public interface ILibraryProvider {
        /**
         * Keys the cache, the updater, the stored launch versions and the local file name. If it
         * is empty, every call here is ignored.
         */
        String getLibraryName();

        /**
         * A value higher than the one recorded at the last launch counts as an update, which
         * discards the downloaded config file.
         */
        int getLibraryVersionNumber();

        /**
         * Multiplied by 1000 in int arithmetic to get the updater interval in milliseconds.
         */
        int getUpdateIntervalInSeconds();
    }

    /**
     * Notification the library will receive after new remote config file data is fetched.
     */
    public interface ILibraryListener {
        /**
         * Carries no data: read the new values with getDataForLibrary. It fires only when the
         * freshly parsed file differs from the cached map.
         */
        void onRemoteConfigDataChanged();
    }
}
