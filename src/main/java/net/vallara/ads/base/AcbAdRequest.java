package net.vallara.ads.base;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.etl.AcbConfig;

/**
 * One vendor of a placement's waterfall, read from that vendor's config map: the vendor name, its
 * placement ids, app id, eCPM, load count, cache time, load requirements and ad size. The values an
 * adapter gives in setCacheConfig are defaults that the config overrides.
 */
public class AcbAdRequest {

    /** The ad network of a request. */
    public static class Vendor {
        private final String name;

        public Vendor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Requested ad size, in the units the vendor's SDK takes. */
    public static class AdSize {
        private final int width;
        private final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** Error code that adapters report when their SDK could not be started. */
    private static final int NOT_INIT_ERROR_CODE = 8;

    private final String adType;
    private final String placementName;
    private final String waterfallId;
    private final Map<String, ?> config;
    private int defaultExpireSeconds = 3600;
    private int defaultLoadCount = 1;
    private float ecpm = -1;
    private String adNetworkPlacementId;

    public AcbAdRequest(String adType, String placementName, String waterfallId, Map<String, ?> config) {
        this.adType = adType;
        this.placementName = placementName;
        this.waterfallId = waterfallId;
        this.config = config != null ? config : Collections.<String, Object>emptyMap();
    }

    /** The adapter group of the placement's ad type (AdType.getGroup). */
    public String getAdType() {
        return adType;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getWaterfallId() {
        return waterfallId;
    }

    public Map<String, ?> getConfigMap() {
        return config;
    }

    public String getVendorName() {
        return AcbConfig.optString(config, "", "vendor").toUpperCase(Locale.ENGLISH);
    }

    public Vendor getVendor() {
        return new Vendor(getVendorName());
    }

    public String[] getPlacementIds() {
        List<?> ids = AcbConfig.getList(config, "placementIds");
        if (ids == null) {
            return new String[0];
        }
        String[] result = new String[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(ids.get(i));
        }
        return result;
    }

    /** The vendor's placement ids as one string. */
    public String getAdUnitId() {
        return String.join(",", getPlacementIds());
    }

    /** The vendor's weight in the waterfall, as the config gives it. */
    public int getWeight() {
        return AcbConfig.optInteger(config, 0, "weight");
    }

    public String getAppId() {
        return AcbConfig.optString(config, "", "appId");
    }

    /** Free text the config attaches to the vendor's events. */
    public String getExtraInfo() {
        return AcbConfig.optString(config, "", "extraInfo");
    }

    /** The vendor's params, as the config gives them. */
    public String getVendorParams() {
        return AcbConfig.optString(config, "", "vendorParams");
    }

    /** The params of a mediation SDK's placement, as the config gives them. */
    public String getMediationParams() {
        return AcbConfig.optString(config, "", "mediationParams");
    }

    public Map<String, ?> getExtras() {
        Map<String, ?> extras = AcbConfig.getMap(config, "extras");
        return extras != null ? extras : Collections.<String, Object>emptyMap();
    }

    /** What must hold on this device before the vendor loads; see AdUtils.meetsRequirements. */
    public Map<String, ?> getRequirements() {
        return AcbConfig.getMap(config, "requirements");
    }

    public AdSize getAdSize() {
        return new AdSize(AcbConfig.optInteger(config, 0, "adSize", "width"), AcbConfig.optInteger(config, 0, "adSize", "height"));
    }

    public int getNotInitErrorCode() {
        return NOT_INIT_ERROR_CODE;
    }

    /** Defaults of the adapter, used where the config gives no value. */
    public void setCacheConfig(int expireSeconds, int maxCacheCount, int loadCount) {
        this.defaultExpireSeconds = expireSeconds;
        this.defaultLoadCount = loadCount;
    }

    public int getExpireTime() {
        return AcbConfig.optInteger(config, defaultExpireSeconds, "expireTime");
    }

    public int getLoadCount() {
        return AcbConfig.optInteger(config, defaultLoadCount, "loadCount");
    }

    public float getEcpm() {
        return ecpm >= 0 ? ecpm : AcbConfig.optFloat(config, 0f, "ecpm");
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    /** The id of the network a mediation SDK filled from, where it reports one. */
    public void setAdNetworkPlacementId(String id) {
        this.adNetworkPlacementId = id;
    }

    public String getPlacementAdId() {
        if (adNetworkPlacementId != null) {
            return adNetworkPlacementId;
        }
        String[] ids = getPlacementIds();
        return ids.length > 0 ? ids[0] : "";
    }
}
