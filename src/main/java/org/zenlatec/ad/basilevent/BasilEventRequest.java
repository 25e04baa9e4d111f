/*
 * Carries the fields of one event, and Gson turns it into JSON using the field names as keys. The
 * reporter fills every field through the setters before each serialization. Serialization reads
 * the fields themselves, so a field's name, not its accessor's name, decides the key the collector
 * sees.
 */
package org.zenlatec.ad.basilevent;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class BasilEventRequest {

    /**
     * Set from System.currentTimeMillis, so milliseconds since the epoch.
     */
    private long event_time;
    /**
     * Offset from UTC in seconds, e.g. 28800 for UTC+8.
     */
    private int time_zone;
    private String event_name;
    private int event_type;
    private String roas_name;
    private int roas_id;
    /**
     * When the caller passes null, Gson's defaults leave the event_meta key out.
     */
    private MetaBean event_meta;
    private String uuid;
    private String imei;
    private String android_id;
    private String oaid;
    /**
     * The JSON key is "app_bundle" even though the accessors say Bundle_id; renaming this field
     * changes the key that gets sent.
     */
    private String app_bundle;
    private String platform;
    private String app_version_name;
    /**
     * The int and long fields always appear in the JSON, as 0 when never set, while null String
     * fields are dropped.
     */
    private int app_version_code;
    private String country;
    private String network_type;
    private String source;

    public String getAndroid_id() {
        return android_id;
    }

    public int getApp_version_code() {
        return app_version_code;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    /**
     * Returns app_bundle; there is no bundle_id field.
     */
    public String getBundle_id() {
        return app_bundle;
    }

    public String getCountry() {
        return country;
    }

    public MetaBean getEvent_meta() {
        return event_meta;
    }

    public String getEvent_name() {
        return event_name;
    }

    public long getEvent_time() {
        return event_time;
    }

    public int getEvent_type() {
        return event_type;
    }

    public String getImei() {
        return imei;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getOaid() {
        return oaid;
    }

    public String getPlatform() {
        return platform;
    }

    public int getRoas_id() {
        return roas_id;
    }

    public String getRoas_name() {
        return roas_name;
    }

    public String getSource() {
        return source;
    }

    public int getTime_zone() {
        return time_zone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setApp_version_code(int app_version_code) {
        this.app_version_code = app_version_code;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    /**
     * Writes app_bundle, the field behind the "app_bundle" JSON key.
     */
    public void setBundle_id(String app_bundle) {
        this.app_bundle = app_bundle;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEvent_meta(MetaBean event_meta) {
        this.event_meta = event_meta;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setEvent_time(long event_time) {
        this.event_time = event_time;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRoas_id(int roas_id) {
        this.roas_id = roas_id;
    }

    public void setRoas_name(String roas_name) {
        this.roas_name = roas_name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime_zone(int time_zone) {
        this.time_zone = time_zone;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Serializes as an object with the single key abTestTopicValues holding a JSON array of
     * strings; while the list is null it becomes an empty object.
     */
    @Keep
    public static class MetaBean {
        private ArrayList<String> abTestTopicValues;

        public ArrayList<String> getAbTestTopicValues() {
            return abTestTopicValues;
        }

        /**
         * Keeps the caller's list reference, so changes made to that list before serialization
         * show up in the sent body.
         */
        public void setAbTestTopicValues(ArrayList<String> abTestTopicValues) {
            this.abTestTopicValues = abTestTopicValues;
        }
    }


}
