/*
 * Holds a config tree read from a file and answers typed lookups on it, passing each lookup to
 * AcbConfig along with the loaded map. loadData posts the file read to a shared executor handler,
 * stores the map found under "Data", and then notifies registered listeners. Reads made before
 * that task runs therefore see no loaded data. The strict getters depend on the build: when AcbLog
 * reports debugging they surface failed lookups, and otherwise they fall back to defaults. A
 * separate extra-data map holds objects that callers set and is not part of the loaded tree.
 */
package net.vallara.ads.base.config;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.etl.AcbConfig;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.common.framework.utils.ConfigFileReader;
import net.vallara.goldeneye.config.Config;
import net.vallara.goldeneye.config.ConfigChangeListener;

public class MapConfig implements Config {

    /**
     * Stays null until the task posted by loadData assigns it, and only the "Data" branch of the
     * file is kept.
     */
    private Map<String, ?> configData;
    private Map<String, Object> extraData = new HashMap<>();
    /**
     * Guarded by this instance's monitor; addListener does not check for duplicates, so a listener
     * added twice is notified twice.
     */
    private final List<ConfigChangeListener> listeners = new ArrayList<>();


    private void notifyListeners() {
        List<ConfigChangeListener> list;
        // The list is copied under the lock so listeners can add or remove themselves during
        // onChanged without disturbing the loop.
        synchronized (this) {
            list = new ArrayList<>(listeners);
        }
        for (ConfigChangeListener listener : list) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }


    public Bundle toBundle() {
        return new Bundle();
    }

    public void loadData(final String filename) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, and the assignment comes before notifyListeners so
                // listeners read the new map.
                configData = AcbConfig.getMap(ConfigFileReader.readMap(AdsContext.getContext(), filename), "Data");
                notifyListeners();
            }
        });
    }

    @Override
    public synchronized void addListener(ConfigChangeListener l) {
        listeners.add(l);
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public synchronized void removeListener(ConfigChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public boolean exists(String... path) {
        return AcbConfig.exists(configData, path);
    }

    @Override
    public boolean getBoolean(String... path) {
        // Debug builds use the strict getter; release builds use the optional lookup with false as
        // the default.
        if (AcbLog.isDebugging()) {
            return AcbConfig.getBoolean(configData, path);
        } else {
            return AcbConfig.optBoolean(configData, false, path);
        }
    }

    @Override
    public Date getDate(String... path) {
        Date date;
        try {
            date = AcbConfig.getDate(configData, path);
        } catch (Exception e) {
            e.printStackTrace();
            if (AcbLog.isDebugging()) {
                throw new RuntimeException("config value not exist");
            } else {
                date = null;
            }
        }
        return null != date ? date : new Date();
    }

    @Override
    public Object getExtraData(String key) {
        return extraData.get(key);
    }

    @Override
    public float getFloat(String... path) {
        if (AcbLog.isDebugging()) {
            return AcbConfig.getFloat(configData, path);
        } else {
            return AcbConfig.optFloat(configData, 0F, path);
        }
    }

    @Override
    public int getInteger(String... path) {
        if (AcbLog.isDebugging()) {
            return AcbConfig.getInteger(configData, path);
        } else {
            return AcbConfig.optInteger(configData, 0, path);
        }
    }

    @Override
    public List<?> getList(String... path) {
        List list;
        try {
            list = AcbConfig.getList(configData, path);
        } catch (Exception e) {
            e.printStackTrace();

            if (AcbLog.isDebugging()) {
                throw new RuntimeException("config value not exist");
            } else {
                list = null;
            }
        }
        // A null result and a release-build failure both become a new empty list, so callers never
        // receive null here.
        return null != list ? list : new ArrayList();
    }

    @Override
    public Map<String, ?> getMap(String... path) {

        Map map;
        try {
            map = AcbConfig.getMap(configData, path);
        } catch (Exception e) {
            e.printStackTrace();
            if (AcbLog.isDebugging()) {
                throw new RuntimeException("config value not exist");
            } else {
                map = null;
            }
        }
        // Same rule as getList: an empty HashMap replaces a null or failed lookup.
        return null != map ? map : new HashMap();
    }

    @Override
    public String getString(String... path) {
        String value;
        try {
            value = AcbConfig.getString(configData, path);
        } catch (Exception e) {
            e.printStackTrace();
            if (AcbLog.isDebugging()) {
                throw new RuntimeException("config value not exist");
            } else {
                value = null;
            }
        }
        // A null or failed lookup yields "" so callers can use the result without a null check.
        return null != value ? value : "";

    }

    @Override
    public boolean optBoolean(boolean def, String... path) {
        return AcbConfig.optBoolean(configData, def, path);
    }

    @Override
    public Date optDate(Date def, String... path) {
        return AcbConfig.optDate(configData, def, path);
    }

    @Override
    public float optFloat(float def, String... path) {
        return AcbConfig.optFloat(configData, def, path);
    }

    @Override
    public int optInteger(int def, String... path) {
        return AcbConfig.optInteger(configData, def, path);
    }

    @Override
    public String optString(String def, String... path) {
        return AcbConfig.optString(configData, def, path);
    }

    @Override
    public void putExtraData(String key, Object value) {
        extraData.put(key, value);
    }

}
