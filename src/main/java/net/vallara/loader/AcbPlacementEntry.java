package net.vallara.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbAdRequest;
import net.vallara.core.loader.util.PlacementUtils;
import net.vallara.etl.AcbConfig;

/**
 * A placement as the config gives it: its waterfall of vendors (one AcbAdRequest each, in order),
 * the load timeout, whether network (standby) ads may fill it and its preload scope.
 */
public class AcbPlacementEntry {

    /** Load settings of a placement. */
    public static class Config {
        private final boolean networkAds;
        private final long timeout;

        Config(boolean networkAds, long timeout) {
            this.networkAds = networkAds;
            this.timeout = timeout;
        }

        /** Whether ads of the native standby placement may fill this one. */
        public boolean isNetworkAds() {
            return networkAds;
        }

        /** Milliseconds that one vendor may take to load. */
        public long getTimeout() {
            return timeout;
        }
    }

    private static final long DEFAULT_TIMEOUT_MS = 10000;

    private final String group;
    private final String name;
    private final Map<String, ?> map;
    private final List<AcbAdRequest> requests;
    private final Config config;

    private AcbPlacementEntry(String group, String name, Map<String, ?> map, List<AcbAdRequest> requests) {
        this.group = group;
        this.name = name;
        this.map = map;
        this.requests = requests;
        this.config = new Config(AcbConfig.optBoolean(map, false, "networkAds"), AcbConfig.optInteger(map, (int) DEFAULT_TIMEOUT_MS, "timeout"));
    }

    /** The entry of a placement's config map, or null where it has no waterfall. */
    @SuppressWarnings("unchecked")
    public static AcbPlacementEntry create(String group, String name, Map<String, ?> map) {
        Object waterfall = map == null ? null : map.get("waterfall");
        if (!(waterfall instanceof List)) {
            return null;
        }
        List<AcbAdRequest> requests = new ArrayList<>();
        for (Object item : (List<?>) waterfall) {
            if (item instanceof Map) {
                requests.add(new AcbAdRequest(group, name, AcbConfig.optString(map, name, "waterfallId"), (Map<String, ?>) item));
            }
        }
        return requests.isEmpty() ? null : new AcbPlacementEntry(group, name, map, Collections.unmodifiableList(requests));
    }

    public String getName() {
        return name;
    }

    /** The adapter group of the placement's ad type (see AdType.getGroup). */
    public String getGroup() {
        return group;
    }

    public List<AcbAdRequest> getRequests() {
        return requests;
    }

    public Config getConfig() {
        return config;
    }

    public String getAppId() {
        return AcbConfig.optString(map, "", "appId");
    }

    /** 0 when events of this placement carry the full app info. */
    public int getType() {
        return AcbConfig.optInteger(map, 0, "type");
    }

    public int getStrategyId() {
        return AcbConfig.optInteger(map, 0, "strategyId");
    }

    /** The preload scope, "session" or "app", or null. */
    public String getPreloadScope() {
        return AcbConfig.optString(map, null, "preload");
    }

    public boolean isPreloadEnabled() {
        return PlacementUtils.isSessionScope(getPreloadScope());
    }

    /** How many ads preloading keeps in the cache. */
    public int getPreloadCount() {
        return AcbConfig.optInteger(map, 1, "preloadCount");
    }
}
