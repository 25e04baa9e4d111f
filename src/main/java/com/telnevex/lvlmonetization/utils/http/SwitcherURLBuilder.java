package com.telnevex.lvlmonetization.utils.http;

public class SwitcherURLBuilder extends HttpUrlBuilder {
    public SwitcherURLBuilder() {
        this.params = "";
        this.baseUrl = "https://service.example/eve/?";
    }

    /**
     * setTimeStamp runs right before setApiKey because the signature includes the timestamp.
     */
    public SwitcherURLBuilder generateParams() {
        super.setBundleID().setOS().setIMEI().setOAID().setAndroidID().setAppVersion().setSDKVersion().setMedia().setStore().setTimeStamp().setApiKey();
        return this;
    }
}
