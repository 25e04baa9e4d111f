package com.telnevex.lvlmonetization.utils.http;

import com.telnevex.lvlmonetization.MonetizeManager;
import com.telnevex.lvlmonetization.utils.LvlUtils;

public class SwitcherURLBuilder extends HttpUrlBuilder {
    /**
     * Builds the switch flag request URL: the server URL from LvlUtils plus "/eve/?".
     */
    public SwitcherURLBuilder() {
        this.params = "";
        this.baseUrl = LvlUtils.getServerUrl(MonetizeManager.getContext()) + "/eve/?";
    }

    /**
     * Same parameter chain as LevelURLBuilder, so both requests carry the same identifiers,
     * timestamp and sign layout.
     */
    public SwitcherURLBuilder generateParams() {
        super.setBundleID().setOS().setIMEI().setOAID().setAndroidID().setAppVersion().setSDKVersion().setMedia().setStore().setTimeStamp().setApiKey();
        return this;
    }
}
