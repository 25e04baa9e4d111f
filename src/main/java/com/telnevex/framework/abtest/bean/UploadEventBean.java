/*
 * Plain data holder for one event record, built from String and int fields plus an embedded
 * MetaBean carrying FuncStrategyBean entries. Accessors store and return values as given, with no
 * checks or copies. Unset Strings and event_meta read null; unset ints and event_time read 0.
 * Every field is a primitive, a String or the Serializable MetaBean, which fits the class's
 * Serializable declaration.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;

public class UploadEventBean implements Serializable {
    /**
     * event_type is an int and event_name a String, and the class does not keep the two
     * consistent.
     */
    private int event_type;
    private String bid;
    private String event_name;
    /**
     * oaid, imei, android_id and uuid are independent nullable Strings; oaid also appears on
     * PostRequestBean.DeviceBean.
     */
    private String oaid;
    private String imei;
    private String android_id;
    private String uuid;
    /**
     * event_time is a long while time_zone is an int, and neither is range-checked.
     */
    private long event_time;
    private int time_zone;
    private String app_bundle;
    /**
     * app_version_code (int) and app_version_name (String) are set separately and not kept in
     * step.
     */
    private int app_version_code;
    private String app_version_name;
    private String source;
    private String country;
    private String network_type;
    /**
     * Stored by reference, so edits to the MetaBean's func_strategy list after setEvent_meta show
     * through getEvent_meta. Its entries lack the content field that FuncStrategyContentBean has.
     */
    private MetaBean event_meta;
    /**
     * roas_id is an int and roas_name a String; setting one leaves the other unchanged.
     */
    private int roas_id;
    private String roas_name;
    private String platform;

    public String getAndroid_id() {
        return android_id;
    }

    public String getApp_bundle() {
        return app_bundle;
    }

    public int getApp_version_code() {
        return app_version_code;
    }

    public String getApp_version_name() {
        return app_version_name;
    }

    public String getBid() {
        return bid;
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

    public void setApp_bundle(String app_bundle) {
        this.app_bundle = app_bundle;
    }

    public void setApp_version_code(int app_version_code) {
        this.app_version_code = app_version_code;
    }

    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }

    public void setBid(String bid) {
        this.bid = bid;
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
}
