/*
 * Checks AcbConfig key-path lookups against a small nested map. The opt methods give the value at
 * the path, or the default when a key is missing or the value has another type. getMap returns
 * null for a missing top-level map, while getInteger on a missing path and getMap on a non-map
 * value throw IllegalArgumentException.
 */
package net.vallara.etl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AcbConfigTest {

    /**
     * One splash placement, ELEPHANTS, holding a Long, a boolean and a String, so each typed
     * lookup has a value of a known type to hit or miss.
     */
    private static Map<String, Object> config() {
        Map<String, Object> placement = new HashMap<>();
        placement.put("timeout", 5000L);
        placement.put("preload", true);
        placement.put("name", "ELEPHANTS");
        Map<String, Object> data = new HashMap<>();
        data.put("splashAds", Collections.singletonMap("ELEPHANTS", placement));
        return data;
    }

    @Test
    public void lookupsOnPresentMissingAndWronglyTypedPaths() {
        Map<String, Object> data = config();

        // The timeout is stored as the Long 5000L yet compares equal to the int 5000, so
        // optInteger converts the stored number.
        assertEquals(5000, AcbConfig.optInteger(data, 0, "splashAds", "ELEPHANTS", "timeout"));
        assertEquals(true, AcbConfig.getBoolean(data, "splashAds", "ELEPHANTS", "preload"));
        assertEquals("ELEPHANTS", AcbConfig.optString(data, "", "splashAds", "ELEPHANTS", "name"));

        assertEquals(7, AcbConfig.optInteger(data, 7, "splashAds", "LAMBS", "timeout"));
        assertNull(AcbConfig.getMap(data, "rewardedAds"));
        assertThrows(IllegalArgumentException.class, () -> AcbConfig.getInteger(data, "splashAds", "LAMBS", "timeout"));

        // A string under an integer lookup, or a map under a string lookup, falls back to the
        // default instead of throwing; only the get form throws on a mismatch.
        assertEquals(3, AcbConfig.optInteger(data, 3, "splashAds", "ELEPHANTS", "name"));
        assertEquals("x", AcbConfig.optString(data, "x", "splashAds", "ELEPHANTS"));
        assertThrows(IllegalArgumentException.class, () -> AcbConfig.getMap(data, "splashAds", "ELEPHANTS", "timeout"));
    }
}
