/*
 * Gives the whole app static, thread-visible access to one current Config, with a local map as a
 * fallback and a switch that forces reads through the config. Each typed lookup takes one snapshot
 * of the volatile config and then picks a source in a fixed order. It uses the config when
 * useConfig is set, the local map when no config exists yet, and otherwise the config or a
 * default. setConfig installs a config, hands it the local map if it is editable, and relays its
 * change events to static listeners, which also refreshes the segment id. String defaults and an
 * extra map are separate static maps that callers set.
 */
package net.vallara.ads.base.config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.common.R;
import net.vallara.etl.AcbConfig;
import net.vallara.etl.AdsContext;
import net.vallara.etl.AppVersionInfo;
import net.vallara.goldeneye.config.Config;
import net.vallara.goldeneye.config.ConfigChangeListener;
import net.vallara.goldeneye.config.ConfigLoader;
import net.vallara.goldeneye.config.ConfigSettings;
import net.vallara.goldeneye.config.EditableConfig;

/**
 * Static access to the current config, falling back to a locally supplied map while no config is set.
 */

public class RemoteConfigManager {

    public static final String PLACEMENTS_KEY = "CONFIG_PLACEMENTS";

    /**
     * Volatile so a config set on one thread is seen by readers on others; each reader copies it
     * into a local before testing it, so the check and the call use the same instance.
     */
    private static volatile Config config;

    /**
     * When true, lookups go straight to config. It is set by setConfig after applying the local
     * map, or directly by the prefer flag of setLocalConfig.
     */
    private static volatile boolean useConfig;

    /**
     * When true, loadSplashConfig returns at once and keeps the local map the caller chose to
     * prefer.
     */
    private static volatile boolean preferLocal;

    private static final ArrayList<ConfigChangeListener> listeners = new ArrayList<>();

    private static Map<String, ?> extraMap = new HashMap<>();

    private static Map<String, ?> localMap = new HashMap<>();

    private static Map<String, ?> stringDefaults = new HashMap<>();

    /**
     * Last "segmentId" value read by notifyChanged; it stays 0 until a config has been set.
     */
    private static int segmentId = 0;

    public static float getFloatOr(float defaultValue, String... path) {
        // Example of the order: with useConfig false, no config and a local map, the value comes
        // from localMap. Once a config is set, the config is read instead, even though localMap is
        // still present.
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.optFloat(defaultValue, path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optFloat(localMap, defaultValue, path);
        }
        return config != null ? config.optFloat(defaultValue, path) : defaultValue;
    }

    public static int getIntegerOr(int defaultValue, String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.optInteger(defaultValue, path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optInteger(localMap, defaultValue, path);
        }
        return config != null ? config.optInteger(defaultValue, path) : defaultValue;
    }

    public static String getString(String path) {
        return getStringFromDefaults(path);
    }

    public static String getStringOr(String defaultValue, String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.optString(defaultValue, path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optString(localMap, defaultValue, path);
        }
        // Only this branch trims; values from the useConfig and local-map branches are returned as
        // stored.
        return config != null ? config.optString(defaultValue, path).trim() : defaultValue;
    }

    public static Date getDateOr(Date defaultValue, String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.optDate(defaultValue, path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optDate(localMap, defaultValue, path);
        }
        return config != null ? config.optDate(defaultValue, path) : defaultValue;
    }

    public static void putExtraData(String key, Object value) {
        Config config = RemoteConfigManager.config;
        if (config != null) {
            config.putExtraData(key, value);
        }
    }

    public static void setStringDefaults(Map<String, ?> map) {
        if (null != map) {
            stringDefaults = map;
        }
    }

    /**
     * prefer sets both flags, so a preferred map forces lookups through the config path and stops
     * loadSplashConfig from replacing it.
     */
    public static void setLocalConfig(Map<String, ?> map, boolean prefer) {
        RemoteConfigManager.preferLocal = prefer;
        RemoteConfigManager.useConfig = prefer;
        RemoteConfigManager.localMap = map;
    }

    public static void addListener(ConfigChangeListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so each listener is notified once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        Config config = RemoteConfigManager.config;
        if (config != null) {
            config.setEnabled(enabled);
        }
    }

    /**
     * Returns false for null and for any Config that is not an EditableConfig, so callers cast
     * only after a true result.
     */
    public static boolean isEditable(Config config) {
        if (config == null) {
            return false;
        }
        if (config instanceof EditableConfig) {
            return ((EditableConfig) config).isEditable();
        } else {
            return false;
        }
    }

    public static boolean getBooleanOr(boolean defaultValue, String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.optBoolean(defaultValue, path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optBoolean(localMap, defaultValue, path);
        }
        return config != null ? config.optBoolean(defaultValue, path) : defaultValue;
    }

    public static boolean exists(String... path) {
        Config config = RemoteConfigManager.config;
        return config != null && config.exists(path);
    }

    public static String getAcbAdsValue() {
        return getStringFromDefaults("acbads");
    }

    public static void getExtraData(String key) {
        Config config = RemoteConfigManager.config;
        if (config != null) {
            config.getExtraData(key);
        }
    }

    public static void setExtraMap(Map<String, ?> map) {
        if (null != map) {
            extraMap = map;
        }
    }

    public static void removeListener(ConfigChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void setConfig(Config config) {
        RemoteConfigManager.config = config;

        // Hand the local map to the new config and read from it from now on
        if (isEditable(config) && localMap != null) {
            ((EditableConfig) RemoteConfigManager.config).applyLocalConfig(localMap);
            useConfig = true;
        }
        // Static listeners hear about the new config at once and then about each of its later
        // changes.
        if (config != null) {
            notifyChanged();
            config.addListener(new ConfigChangeListener() {
                @Override
                public void onChanged() {
                    // The identity check drops events from a config that has since been replaced,
                    // because this listener stays registered on the old instance.
                    if (RemoteConfigManager.config == config) {
                        notifyChanged();
                    }
                }
            });
        }
    }

    public static boolean getBooleanOrFalse(String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.getBoolean(path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optBoolean(localMap, false, path);
        }
        return config != null && config.getBoolean(path);
    }

    public static int getSegmentId() {
        return segmentId;
    }

    /**
     * A value that is not a String makes the cast fail and yields "". An absent key yields
     * whatever the map's get returns, which is null for a HashMap.
     */
    public static String getStringFromDefaults(String path) {
        try {
            return (String) stringDefaults.get(path);
        } catch (Throwable e) {
            return "";
        }
    }

    public static Date getDate(String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.getDate(path);
        }
        if (config == null && localMap != null) {
            // The local-map branch passes null as the default, and the last branch returns null
            // when no config exists.
            return AcbConfig.optDate(localMap, (Date) null, path);
        }
        return config != null ? config.getDate(path) : null;
    }

    public static float getFloat(String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.getFloat(path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optFloat(localMap, 0f, path);
        }
        return config != null ? config.getFloat(path) : 0f;
    }

    public static Map<String, ?> getLocalMap() {
        return localMap;
    }

    public static int getInteger(String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.getInteger(path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.optInteger(localMap, 0, path);
        }
        return config != null ? config.getInteger(path) : 0;
    }

    public static Map<String, ?> getExtraMap() {
        return extraMap;
    }

    public static List<?> getList(String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.getList(path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.getList(localMap, path);
        }
        return config != null ? config.getList(path) : new ArrayList<>();
    }

    public static void loadSplashConfig() {
        if (preferLocal) {
            return;
        }
        ConfigSettings configDefault = ConfigSettings.create(AdsContext.getContext(), "splash");
        // Loads the "splash" config using the bundled raw resource, the app version and settings
        // created for "splash".
        Map<String, ?> splashConfig = ConfigLoader.load(AdsContext.getContext(), "splash", R.raw.splash, AppVersionInfo.getVersion(), configDefault);
        // The loaded map becomes preferred only when the current config is editable; a null config
        // gives false.
        setLocalConfig(splashConfig, isEditable(config));
    }

    public static Map<String, ?> getMap(String... path) {
        Config config = RemoteConfigManager.config;
        if (useConfig) {
            return config.getMap(path);
        }
        if (config == null && localMap != null) {
            return AcbConfig.getMap(localMap, path);
        }
        return config != null ? config.getMap(path) : new HashMap<>();
    }

    private static void notifyChanged() {
        // A config with no "segmentId" entry yields 9999, and the comparison below simply stores
        // whatever was read.
        int currentSegmentId = config.optInteger(9999, "segmentId");
        if (segmentId != currentSegmentId) {
            segmentId = currentSegmentId;
        }
        List<ConfigChangeListener> list;
        // A snapshot is taken under the lock so listeners can add or remove listeners from inside
        // onChanged.
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        for (ConfigChangeListener listener : list) {
            listener.onChanged();
        }
    }


    public static String getTrimmedString(String... path) {
        Config config = RemoteConfigManager.config;
        // Uses the same source order as the other getters, with "" both as the local-map default
        // and when no config exists; the trim applies to whichever branch is taken.
        return (useConfig ? config.getString(path) : config == null && localMap != null ? AcbConfig.optString(localMap, "", path) : (config != null ? config.getString(path) : "")
        ).trim();
    }
}
