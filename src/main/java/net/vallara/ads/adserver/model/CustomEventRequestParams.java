/*
 * Holds one custom event (type 6) filled with device, app, locale, network and attribution data.
 * Most fields are captured by their initializers at construction, from DeviceIds, AdsContext,
 * Build and Locale. The constructor then copies the cached attribution. The Builder creates a
 * fresh instance and overwrites source, roas name, roas id and event meta. Because of that, values
 * left unset on the builder replace the field defaults with null or 0.
 */
package net.vallara.ads.adserver.model;

import android.content.Context;
import android.os.Build;

import com.ad.adcaffe.adview.utils.AdUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.vallara.client.DeviceIds;
import net.vallara.etl.AdsContext;
import net.vallara.etl.AppVersionInfo;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.etl.EtlUidUtil;
import net.vallara.lib.core.attribution.Attribution;
import net.vallara.lib.core.attribution.AttributionManager;

public class CustomEventRequestParams {
    /**
     * Timestamp in milliseconds taken when the object is constructed, not when it is sent.
     */
    private final long event_time = System.currentTimeMillis();

    /**
     * Raw offset from UTC in milliseconds, without any daylight-saving adjustment.
     */
    private final int time_zone = TimeZone.getDefault().getRawOffset();

    private final String ip = "0.0.0.0";

    private final String event_name = "custom_event";

    private final int event_type = 6;

    private final String customer_user_id = DeviceIds.getInstance().getCustomerUserId();

    private final String uuid = DeviceIds.getInstance().getDeviceId();

    private final String imei = DeviceIds.getInstance().getImei();

    private final String android_id = EtlUidUtil.getAndroidId();

    private final String oaid = DeviceIds.getInstance().getOaid();

    private final String app_bundle = AdsContext.getContext().getPackageName();

    private final String platform = "android";

    private final String app_version_name = AppVersionInfo.getVersionName();
    /**
     * The version code string is parsed as an int, so a non-numeric value throws
     * NumberFormatException and construction fails.
     */
    private final int app_version_code = Integer.parseInt(AppVersionInfo.getVersionCode());

    private final String app_sub_version = "1";

    private final String device_type = DeviceIds.getInstance().getDeviceType();

    private final String device_brand = android.os.Build.BRAND;

    private final String device_model = android.os.Build.MODEL;

    private final String os_version = Build.VERSION.RELEASE;

    private final String sdk_version = EtlParamsUtils.sdkVersion;

    private final String country = Locale.getDefault().getCountry();

    private final String network_type = String.valueOf(AdUtils.getNetworkType(AdsContext.getContext()));

    private final String store = DeviceIds.getInstance().getStore();

    /**
     * build() always assigns the builder's map here, so it is null unless eventMeta was called.
     */
    private Map<String, Object> event_meta = new HashMap();

    private final String media_source;

    private final String channel;

    private final String agency;

    private final String campaign_id;

    private final String adset_id;

    private final String ad_id;

    private final String act_ts;

    private String source = "";
    private String roas_name = "";
    /**
     * Stays 0 unless set through the builder.
     */
    private int roas_id;

    public static class Builder {

        private String source;
        private String roas_name;
        private int roas_id;
        private Map<String, Object> event_meta;
        private Context context;

        public Builder() {

        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder roasName(String roas_name) {
            this.roas_name = roas_name;
            return this;
        }

        public Builder roasId(int roas_id) {
            this.roas_id = roas_id;
            return this;
        }

        public Builder eventMeta(Map<String, Object> event_meta) {
            this.event_meta = event_meta;
            return this;
        }

        /**
         * Each call builds a new instance, so the device and attribution fields and event_time
         * reflect the moment of build, not of builder creation.
         */
        public CustomEventRequestParams build() {
            CustomEventRequestParams customEventRequestParams = new CustomEventRequestParams();
            customEventRequestParams.source = source;
            customEventRequestParams.roas_name = roas_name;
            customEventRequestParams.roas_id = roas_id;
            customEventRequestParams.event_meta = event_meta;
            return customEventRequestParams;
        }

    }

    /**
     * Field initializers run before this body, so device data is read first and attribution
     * second.
     */
    public CustomEventRequestParams() {
        AdsContext.getContext();
        Attribution attributionData = AttributionManager.getInstance().getCachedAttribution();
        media_source = attributionData.getMediaSource();
        channel = attributionData.getChannel();
        agency = attributionData.getAgency();
        campaign_id = attributionData.getCampaignId();
        adset_id = attributionData.getAdsetId();
        ad_id = attributionData.getAdId();
        // The numeric activation timestamp is turned into its decimal string.
        act_ts = +attributionData.getActTs() + "";
    }
}
