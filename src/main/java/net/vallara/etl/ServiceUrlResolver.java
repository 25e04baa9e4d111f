package net.vallara.etl;

import org.json.JSONObject;

/**
 * Looks up a service URL in the config (as JSON) by path, falling back to the default.
 */
public class ServiceUrlResolver {

    public static String resolve(String configJson, String def, String[] path) {
        try {
            Object value = new JSONObject(configJson);
            for (String key : path) {
                value = ((JSONObject) value).get(key);
            }
            String url = (String) value;
            return url.isEmpty() ? def : url;
        } catch (Exception e) {
            return def;
        }
    }
}
