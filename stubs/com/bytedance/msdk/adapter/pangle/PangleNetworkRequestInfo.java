/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a Pangle slot to load a splash from while the mediation config is not loaded. */
package com.bytedance.msdk.adapter.pangle;

import com.bytedance.msdk.api.NetworkRequestInfo;

public class PangleNetworkRequestInfo extends NetworkRequestInfo {
    public PangleNetworkRequestInfo(String appId, String adId) {
        super(appId, adId);
    }
}
