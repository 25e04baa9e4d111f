package net.vallara.core.loader.util;

import android.content.Context;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.loader.AdType;

/**
 * Preload scopes of placements. A placement's scope is the "preload" value of its config under
 * any ad type: "session" or "app" both preload while the app runs.
 */
public class PlacementUtils {

    /** The preload scope the config gives the placement, or null where it gives none. */
    public static String lookupSetting(Context context, String placement) {
        for (AdType type : AdType.values()) {
            String scope = RemoteConfigManager.getStringOr("", type.getType(), placement, "preload");
            if (!scope.isEmpty()) {
                return scope;
            }
        }
        return null;
    }

    public static boolean isSessionScope(String scope) {
        return "session".equalsIgnoreCase(scope) || "app".equalsIgnoreCase(scope);
    }
}
