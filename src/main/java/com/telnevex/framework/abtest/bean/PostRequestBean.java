/*
 * Plain data holder with top-level ts, test, bid and a func_strategy list, plus one nested AppBean
 * and one DeviceBean. Accessors only store and return values, with no checks or copies. A list or
 * nested bean passed to a setter stays shared with the caller, so later changes to it show through
 * the getter. Unset String and object fields read null and unset int and long fields read 0. Each
 * class here implements Serializable, which Java serialization needs of every non-transient
 * field's object.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;
import java.util.List;

public class PostRequestBean implements Serializable {

    /**
     * Same name and type as ResponseEventBean.ts.
     */
    private long ts;
    private int test;
    /**
     * bid also appears as a String in ResponseEventBean and UploadEventBean.
     */
    private String bid;
    private AppBean app;
    private DeviceBean device;
    /**
     * Holds FuncStrategyBean, which has no content field, unlike the FuncStrategyContentBean lists
     * in MetaContentBean and ResponseEventBean.
     */
    private List<FuncStrategyBean> func_strategy;

    /**
     * Returns the stored AppBean itself, so changing its fields changes this object.
     */
    public AppBean getApp() {
        return app;
    }

    public String getBid() {
        return bid;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public List<FuncStrategyBean> getFunc_strategy() {
        return func_strategy;
    }

    public int getTest() {
        return test;
    }

    public long getTs() {
        return ts;
    }

    /**
     * Accepts null, which leaves getApp returning null.
     */
    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * Stores the reference as given, so one DeviceBean shared by several requests carries every
     * edit into all of them.
     */
    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    /**
     * Stores the caller's list itself, and a null list is accepted.
     */
    public void setFunc_strategy(List<FuncStrategyBean> func_strategy) {
        this.func_strategy = func_strategy;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * Static nested, so it is created without a PostRequestBean and holds no hidden reference to
     * one. Serializing it on its own therefore pulls in no outer object. Every field except
     * version_code is a String.
     */
    public static class AppBean implements Serializable {
        private String id;
        private String bundle;
        private String name;
        private String agency;
        private String store;
        private String media;
        private String version;
        /**
         * The only int in AppBean; unset it reads 0, whereas the String version reads null.
         */
        private int version_code;
        private String channel;
        /**
         * ad_id, adset_id and campaign_id are three separate Strings, and no relation between them
         * is checked.
         */
        private String ad_id;
        private String adset_id;
        private String campaign_id;

        public String getAd_id() {
            return ad_id;
        }

        public String getAdset_id() {
            return adset_id;
        }

        public String getAgency() {
            return agency;
        }

        public String getBundle() {
            return bundle;
        }

        public String getCampaign_id() {
            return campaign_id;
        }

        public String getChannel() {
            return channel;
        }

        public String getId() {
            return id;
        }

        public String getMedia() {
            return media;
        }

        public String getName() {
            return name;
        }

        public String getStore() {
            return store;
        }

        public String getVersion() {
            return version;
        }

        public int getVersion_code() {
            return version_code;
        }

        public void setAd_id(String ad_id) {
            this.ad_id = ad_id;
        }

        public void setAdset_id(String adset_id) {
            this.adset_id = adset_id;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setCampaign_id(String campaign_id) {
            this.campaign_id = campaign_id;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStore(String store) {
            this.store = store;
        }

        /**
         * setVersion and setVersion_code are independent; nothing keeps the String and the int in
         * step.
         */
        public void setVersion(String version) {
            this.version = version;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }
    }

    /**
     * Static nested for the same reason as AppBean. Of its 23 fields, six are ints (w, h, ifatype,
     * connectiontype, pxratio, dnt) and the rest are Strings.
     */
    public static class DeviceBean implements Serializable {
        private String ip;
        private String ifa;
        private String make;
        private String model;
        private String language;
        private String osv;
        private String sdkversion;
        private String os;
        private String rom_version;
        /**
         * w and h are separate ints with no link enforced between them; 0 means either unset or a
         * real zero, which this class cannot tell apart.
         */
        private int w;
        private int h;
        /**
         * ifatype, connectiontype and dnt are ints with no range check, so any int, negatives
         * included, is stored as given.
         */
        private int ifatype;
        private String carrier;
        private int connectiontype;
        private String ua;
        /**
         * An int, so setPxratio accepts only whole numbers.
         */
        private int pxratio;
        private int dnt;
        /**
         * wifi_mac and mac are independent Strings; setting one does not fill the other.
         */
        private String wifi_mac;
        private String adid;
        private String mac;
        private String oaid;
        private String ssid;
        /**
         * Stored as a String, not a number, so no parsing happens here.
         */
        private String sys_compiling_time;

        public String getAdid() {
            return adid;
        }

        public String getCarrier() {
            return carrier;
        }

        public int getConnectiontype() {
            return connectiontype;
        }

        public int getDnt() {
            return dnt;
        }

        public int getH() {
            return h;
        }

        public String getIfa() {
            return ifa;
        }

        public int getIfatype() {
            return ifatype;
        }

        public String getIp() {
            return ip;
        }

        public String getLanguage() {
            return language;
        }

        public String getMac() {
            return mac;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getOaid() {
            return oaid;
        }

        public String getOs() {
            return os;
        }

        public String getOsv() {
            return osv;
        }

        public int getPxratio() {
            return pxratio;
        }

        public String getRom_version() {
            return rom_version;
        }

        public String getSdkversion() {
            return sdkversion;
        }

        public String getSsid() {
            return ssid;
        }

        public String getSys_compiling_time() {
            return sys_compiling_time;
        }

        public String getUa() {
            return ua;
        }

        public int getW() {
            return w;
        }

        public String getWifi_mac() {
            return wifi_mac;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setConnectiontype(int connectiontype) {
            this.connectiontype = connectiontype;
        }

        public void setDnt(int dnt) {
            this.dnt = dnt;
        }

        public void setH(int h) {
            this.h = h;
        }

        public void setIfa(String ifa) {
            this.ifa = ifa;
        }

        public void setIfatype(int ifatype) {
            this.ifatype = ifatype;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsv(String osv) {
            this.osv = osv;
        }

        public void setPxratio(int pxratio) {
            this.pxratio = pxratio;
        }

        public void setRom_version(String rom_version) {
            this.rom_version = rom_version;
        }

        public void setSdkversion(String sdkversion) {
            this.sdkversion = sdkversion;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setSys_compiling_time(String sys_compiling_time) {
            this.sys_compiling_time = sys_compiling_time;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public void setW(int w) {
            this.w = w;
        }

        public void setWifi_mac(String wifi_mac) {
            this.wifi_mac = wifi_mac;
        }
    }
}
