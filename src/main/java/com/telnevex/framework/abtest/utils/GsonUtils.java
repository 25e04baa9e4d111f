/*
 * Shared Gson instance with wrappers that return null instead of failing.
 */
package com.telnevex.framework.abtest.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /** Null for a null object. */
    public static String toJson(Object object) {
        return object == null ? null : gson.toJson(object);
    }

    /** Null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson's JsonSyntaxException extends JsonParseException, so malformed text is caught
            // below and gives null.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
