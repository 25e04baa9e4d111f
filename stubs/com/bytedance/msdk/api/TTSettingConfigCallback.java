/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): told when the mediation config has loaded. */
package com.bytedance.msdk.api;

public interface TTSettingConfigCallback {
    void configLoad();
}
