/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a network slot to load from directly while the mediation config is not loaded. */
package com.bytedance.msdk.api;

public abstract class NetworkRequestInfo {
    final String appId;
    final String adId;

    protected NetworkRequestInfo(String appId, String adId) {
        this.appId = appId;
        this.adId = adId;
    }
}
