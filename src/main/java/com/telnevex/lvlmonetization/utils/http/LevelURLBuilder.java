package com.telnevex.lvlmonetization.utils.http;

public class LevelURLBuilder extends HttpUrlBuilder {
    public LevelURLBuilder() {
        this.params = "";
        this.baseUrl = "https://service.example/apple/?";
    }

    /**
     * setTimeStamp runs right before setApiKey because the signature includes the timestamp.
     */
    public LevelURLBuilder generateParams() {
        super.setBundleID().setOS().setIMEI().setOAID().setAndroidID().setAppVersion().setSDKVersion().setMedia().setStore().setTimeStamp().setApiKey();
        return this;
    }
}
