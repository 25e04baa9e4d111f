/*
 * Builds the level config request URL: the server URL from LvlUtils plus "/apple/?" and the full
 * parameter chain, with the timestamp set before the sign.
 */
package com.telnevex.lvlmonetization.utils.http;

import com.telnevex.lvlmonetization.MonetizeManager;
import com.telnevex.lvlmonetization.utils.LvlUtils;

public class LevelURLBuilder extends HttpUrlBuilder {
    public LevelURLBuilder() {
        this.params = "";
        this.baseUrl = LvlUtils.getServerUrl(MonetizeManager.getContext()) + "/apple/?";
    }

    /**
     * The chain runs in a fixed order; setApiKey must stay after setTimeStamp so the sign covers
     * the ts that is sent.
     */
    public LevelURLBuilder generateParams() {
        super.setBundleID().setOS().setIMEI().setOAID().setAndroidID().setAppVersion().setSDKVersion().setMedia().setStore().setTimeStamp().setApiKey();
        return this;
    }
}
