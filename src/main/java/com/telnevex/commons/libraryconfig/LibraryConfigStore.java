/*
 * Keeps each library's remote config as an in-memory map keyed by library name, and runs one
 * IRGRemoteConfigUpdater per library that downloads the config into a file under the app's files
 * directory. startUpdates seeds the cache from that file or from the bootstrap map, then starts
 * the updater. On each update it re-parses the file, replacing the cached map and notifying the
 * library's listener only when the content differs. getData reads from the cache, and clearCache
 * drops the cached map and stops the updater.
 */
package com.telnevex.commons.libraryconfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.commons.utils.IrgPreferenceHelper;
import net.vallara.etl.AcbConfig;
import com.welvanor.common.utils.IRGParser;
import com.welvanor.common.utils.IRGRemoteConfigUpdater;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class LibraryConfigStore {
    /**
     * Written by startUpdates and by the updater's callback, and read by getData; cacheData never
     * stores a null map.
     */
    private ConcurrentHashMap<String, Map<String, ?>> cacheByLibrary;
    /**
     * At most one updater per library name; startUpdates stops an existing one before replacing
     * it.
     */
    private HashMap<String, IRGRemoteConfigUpdater> updaters;
    private Context context;

    public LibraryConfigStore(Context context) {
        this.context = context;
        this.cacheByLibrary = new ConcurrentHashMap<>();
        this.updaters = new HashMap<>();
    }

    private static class RemoteConfigMetadata {
        String key;
        String remoteUrl;
        String localFilePath;
        String lastModified;
        String eTag;

        RemoteConfigMetadata(String key, String url, String path, String lastModified, String eTag) {
            this.key = key;
            this.remoteUrl = url;
            this.localFilePath = path;
            this.lastModified = lastModified;
            this.eTag = eTag;
        }

        /**
         * Always returns an object carrying the given key. Fields stay empty strings when the JSON
         * is empty or cannot be parsed, and optString also yields an empty string for a missing
         * field.
         */
        static RemoteConfigMetadata parseJson(String key, String json) {
            RemoteConfigMetadata metadata = new RemoteConfigMetadata(key, "", "", "", "");
            if (TextUtils.isEmpty(json)) {
                return metadata;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                metadata.remoteUrl = jsonObject.optString("remoteUrl");
                metadata.lastModified = jsonObject.optString("lastModified");
                metadata.eTag = jsonObject.optString("eTag");
                metadata.localFilePath = jsonObject.optString("localFilePath");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return metadata;
        }

        static String prefKey(String key) {
            return "lastModifyInfo_" + key;
        }

        static RemoteConfigMetadata load(String key) {
            String value = preferences().getString(prefKey(key), "");
            return parseJson(key, value);
        }

        /**
         * A new helper is created on each call, always over the same named preferences file.
         */
        static IrgPreferenceHelper preferences() {
            return IrgPreferenceHelper.create(
                    IrgFrameworkManager.getContext(),
                    "com.telnevex.commons.libraryconfig.LibraryConfig"
            );
        }

        void save() {
            preferences().putString(prefKey(key), toJson());
        }

        /**
         * Returns null only if building the JSON throws, and save passes that null on as the
         * stored value.
         */
        String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("remoteUrl", remoteUrl);
                jsonObject.put("localFilePath", localFilePath);
                jsonObject.put("lastModified", lastModified);
                jsonObject.put("eTag", eTag);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Resets the fields in memory and removes the stored entry, so a later load yields empty
         * fields.
         */
        void clear() {
            remoteUrl = "";
            localFilePath = "";
            lastModified = "";
            eTag = "";
            preferences().remove(prefKey(key));
        }
    }

    /**
     * Example: name "Ads" and URL ending "conf/cfg.json" give ".Library_Ads_RemoteConifg.json".
     * The last dot in the URL's last path segment is used (never the host or the query), and with
     * no dot there no extension is added.
     */
    private String buildFileName(IRGLibraryConfig.ILibraryProvider provider, String remoteUrl) {
        final String baseName = ".Library_" + provider.getLibraryName() + "_RemoteConifg";
        String path = String.valueOf(Uri.parse(remoteUrl).getEncodedPath());
        // String.valueOf turns a null path into the text "null", which has no dot, so only the
        // base name is used.
        int index = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : -1;
        return index != -1 ?
                baseName + path.substring(index) : baseName;
    }

    private void cacheData(IRGLibraryConfig.ILibraryProvider provider, Map<String, ?> data) {
        // Null data or a provider without a name is ignored, leaving any earlier cached map in
        // place.
        if (data != null && provider != null &&
            !TextUtils.isEmpty(provider.getLibraryName())) {
            cacheByLibrary.put(provider.getLibraryName(), data);
        }
    }

    public void clearCache(IRGLibraryConfig.ILibraryProvider provider) {
        if (provider == null) {
            return;
        }
        String key = provider.getLibraryName();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Only the in-memory map and the updater are dropped. The downloaded file stays on disk
        // and is read again by a later startUpdates that is not a first launch.
        cacheByLibrary.remove(key);
        IRGRemoteConfigUpdater updater = updaters.get(key);
        if (updater != null) {
            updater.stop();
            updaters.remove(key);
        }
    }

    public void startUpdates(String remoteUrl, Map<String, ?> bootstrap,
                             IRGLibraryConfig.ILibraryProvider provider,
                             IRGLibraryConfig.ILibraryListener listener) {
        if (provider == null) {
            return;
        }
        final String key = provider.getLibraryName();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String fileName = buildFileName(provider, remoteUrl);
        File file = new File(context.getFilesDir(), fileName);
        // Restarting a library that is already running stops its old updater first, so only one
        // updater polls per name.
        IRGRemoteConfigUpdater updater = updaters.get(key);
        if (updater != null) {
            updater.stop();
        }
        updater = new IRGRemoteConfigUpdater(
                context,
                "com.telnevex.commons.libraryconfig.LibraryConfig" + key,
                remoteUrl,
                file.getAbsolutePath()
        );
        updaters.put(key, updater);
        // Seconds are converted with int arithmetic, so the millisecond value is exact only up to
        // 2,147,483 seconds.
        updater.setUpdateIntervalInMillis(
                provider.getUpdateIntervalInSeconds() * 1000
        );
        // On a first launch, or the first launch after a version increase, any downloaded file is
        // deleted and the updater cleared, and the bootstrap becomes the cache. Without a prior
        // startSessionForLibrary call for this provider, this branch is always taken.
        if (IRGLibrarySessionManager.getInstance().isFirstTimeLaunchForLibrary(provider) ||
            IRGLibrarySessionManager.getInstance().isFirstTimeLaunchSinceUpdateForLibrary(provider)) {
            if (file.exists()) {
                file.delete();
                updater.clear();
            }
            cacheData(provider, bootstrap);
        } else {
            // On other launches the file from an earlier run is preferred, and the bootstrap is
            // used when parsing it yields null.
            Map<String, Object> data = IRGParser.parse(file);
            if (data != null) {
                cacheData(provider, data);
            } else {
                cacheData(provider, bootstrap);
            }
        }

        updater.start();
        updater.setRemoteConfigUpdateListener(new IRGRemoteConfigUpdater.RemoteConfigUpdateListener() {
            @Override
            public void onRemoteConfigUpdated(IRGRemoteConfigUpdater updater) {
                // The file is re-parsed on every update. A null parse, or a map equal by content
                // to the cached one, triggers no callback, so the listener fires only when the
                // data actually changes.
                Map<String, Object> latest = IRGParser.parse(file);
                Map<String, ?> cached = cacheByLibrary.get(key);
                if (latest != null && !latest.equals(cached)) {
                    cacheData(provider, latest);
                    if (listener != null) {
                        listener.onRemoteConfigDataChanged();
                    }
                }
            }
        });
    }

    public Map<String, ?> getData(IRGLibraryConfig.ILibraryProvider provider) {
        if (provider == null || TextUtils.isEmpty(provider.getLibraryName())) {
            return null;
        }
        // The library name and "Data" are passed as a path into the cache, so callers receive that
        // entry of the stored config rather than the whole map.
        return AcbConfig.getMap(cacheByLibrary, provider.getLibraryName(), "Data");
    }
}
