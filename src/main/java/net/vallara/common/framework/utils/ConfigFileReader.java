/*
 * Reads a JSON object from a file in the app's assets into a map using Gson. Because of the number
 * policy, integral numbers come out as Long and others as Double. Nested objects come out as maps
 * and arrays as lists.
 */
package net.vallara.common.framework.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.vallara.etl.AcbLog;

/**
 * Reads config files (JSON objects) that ship with the app in its assets.
 */
public class ConfigFileReader {

    private static final String TAG = "ConfigFileReader";

    /**
     * With LONG_OR_DOUBLE, 5 becomes Long 5 and 5.5 becomes Double 5.5, instead of Gson's default
     * of Double for every number.
     */
    private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The file's map, or null when it can't be read. */
    public static Map<String, ?> readMap(Context context, String file) {
        try {
            // Only IOException is caught here; malformed JSON makes Gson throw its own unchecked
            // exception, which passes to the caller.
            return parse(context.getAssets().open(file));
        } catch (IOException e) {
            AcbLog.error(TAG, "read " + file + " failed: " + e);
            return null;
        }
    }

    public static Map<String, ?> parse(InputStream in) throws IOException {
        // The try-with-resources closes the reader, and with it the asset stream, also when
        // parsing throws.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, ?> map = gson.fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
            // Empty input makes Gson return null; an empty map is returned instead.
            return map != null ? map : new HashMap<String, Object>();
        }
    }
}
