/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): ids of a host's native ad layout (none are read here). */
package com.bytedance.msdk.api.nativeAd;

public class TTViewBinder {
}
