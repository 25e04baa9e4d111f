/*
 * Read side of a config: path lookups shaped like AcbConfig's get* and opt* methods, a side store
 * of extra data by key, and change listeners managed through addListener and removeListener.
 */
package net.vallara.goldeneye.config;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A config in force: values by path, extra data, and listeners told when the values change.
 */
public interface Config {

    void addListener(ConfigChangeListener listener);

    void removeListener(ConfigChangeListener listener);

    void setEnabled(boolean enabled);

    boolean exists(String... path);

    boolean getBoolean(String... path);

    Date getDate(String... path);

    float getFloat(String... path);

    int getInteger(String... path);

    List<?> getList(String... path);

    Map<String, ?> getMap(String... path);

    String getString(String... path);

    boolean optBoolean(boolean def, String... path);

    Date optDate(Date def, String... path);

    float optFloat(float def, String... path);

    int optInteger(int def, String... path);

    String optString(String def, String... path);

    /**
     * Extra data is looked up by a single key, not by a path.
     */
    Object getExtraData(String key);

    void putExtraData(String key, Object value);
}
