package net.vallara.goldeneye.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.vallara.common.framework.utils.ConfigFileReader;
import net.vallara.etl.AcbLog;

/**
 * Loads a config that ships with the app as a raw resource (JSON object).
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";

    /** The config's map, or an empty map when the resource can't be read. */
    public static Map<String, ?> load(Context context, String name, int rawRes, String version, ConfigSettings settings) {
        try {
            return ConfigFileReader.parse(context.getResources().openRawResource(rawRes));
        } catch (Exception e) {
            AcbLog.error(TAG, "load " + name + " (" + version + ") failed: " + e);
            return new HashMap<>();
        }
    }
}
