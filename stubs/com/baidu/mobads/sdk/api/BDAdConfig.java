/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the app registration. init() registers the app id;
 * until then every load of the stand-in ends in its error callback.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import adstandin.StandInAds;

public class BDAdConfig {
    static final String NETWORK = "baidu";
    private final String appsid;

    private BDAdConfig(String appsid) {
        this.appsid = appsid;
    }

    public void init() {
        StandInAds.register(NETWORK, appsid);
    }

    public static class Builder {
        private String appsid;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid);
        }
    }
}
