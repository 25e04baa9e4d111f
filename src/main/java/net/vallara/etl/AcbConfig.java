/*
 * Resolves a key path through nested maps with find, then each typed getter accepts or coerces
 * what it finds. Strings can also come from numbers and booleans, booleans from "true"/"false"
 * text, numbers from numeric text, and dates from epoch milliseconds or day text. The primitive
 * getters go through require, since they have no null to return. Each opt* method calls its get*
 * twin and replaces any RuntimeException, or a null result, with the caller's default.
 */
package net.vallara.etl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Path lookups in config maps (nested Map<String, ?> as read from the config file). The get*
 * lookups are strict: a missing path gives null (objects) or an exception (primitives), a value of
 * the wrong type an exception. The opt* lookups give the default in both cases.
 */
public class AcbConfig {

    /**
     * Pattern for text dates in getDate, always parsed with Locale.US so the result does not
     * depend on the device locale.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** The value at the path, or null where any step of it is missing. */
    private static Object find(Map<String, ?> map, String... path) {
        // A null or empty path returns the root map itself. For {a:{b:1}}, path a,b gives 1, while
        // for {a:1} the same path gives null because 1 is not a Map at step b.
        Object value = map;
        if (path == null) {
            return value;
        }
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            // A key mapped to null looks the same as a missing key to every caller.
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    private static Object require(Map<String, ?> map, String... path) {
        Object value = find(map, path);
        if (value == null) {
            throw new IllegalArgumentException("config value not exist: " + join(path));
        }
        return value;
    }

    private static String join(String... path) {
        return path == null ? "" : String.join("/", path);
    }

    private static IllegalArgumentException wrongType(Object value, String... path) {
        return new IllegalArgumentException("config value of wrong type at " + join(path) + ": " + value);
    }

    public static boolean exists(Map<String, ?> map, String... path) {
        return find(map, path) != null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(Map<String, ?> map, String... path) {
        Object value = find(map, path);
        if (value == null || value instanceof Map) {
            return (Map<String, ?>) value;
        }
        throw wrongType(value, path);
    }

    public static List<?> getList(Map<String, ?> map, String... path) {
        Object value = find(map, path);
        if (value == null || value instanceof List) {
            return (List<?>) value;
        }
        throw wrongType(value, path);
    }

    public static String getString(Map<String, ?> map, String... path) {
        Object value = find(map, path);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        // A Double 3.0 becomes "3.0", not "3".
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        throw wrongType(value, path);
    }

    public static boolean getBoolean(Map<String, ?> map, String... path) {
        Object value = require(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text is accepted only as "true" or "false", in any case; "yes", "1" or the number 1
        // throw.
        if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return Boolean.parseBoolean(String.valueOf(value));
        }
        throw wrongType(value, path);
    }

    public static float getFloat(Map<String, ?> map, String... path) {
        return toNumber(require(map, path), path).floatValue();
    }

    public static int getInteger(Map<String, ?> map, String... path) {
        // intValue truncates toward zero, so "2.9" gives 2, and a long beyond int range wraps.
        return toNumber(require(map, path), path).intValue();
    }

    public static Date getDate(Map<String, ?> map, String... path) {
        Object value = find(map, path);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        try {
            // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
            // Its default lenient parsing rolls an out-of-range month or day over, and text after
            // a full date is ignored.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(String.valueOf(value));
        } catch (ParseException e) {
            throw wrongType(value, path);
        }
    }

    private static Number toNumber(Object value, String... path) {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            // Text is trimmed first, so " 42 " gives 42.0. A Boolean or a Map turns into text that
            // fails to parse and throws wrongType.
            return Double.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw wrongType(value, path);
        }
    }

    public static boolean optBoolean(Map<String, ?> map, boolean def, String... path) {
        try {
            return getBoolean(map, path);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static float optFloat(Map<String, ?> map, float def, String... path) {
        try {
            return getFloat(map, path);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int optInteger(Map<String, ?> map, int def, String... path) {
        try {
            return getInteger(map, path);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String optString(Map<String, ?> map, String def, String... path) {
        try {
            String value = getString(map, path);
            // getString returns null for a missing path instead of throwing, so the default has to
            // be applied here as well.
            return value != null ? value : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static Date optDate(Map<String, ?> map, Date def, String... path) {
        try {
            Date value = getDate(map, path);
            return value != null ? value : def;
        } catch (RuntimeException e) {
            return def;
        }
    }
}
