/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): why a load failed. */
package com.bytedance.msdk.api;

public class AdError {
    public static final int ERROR_CODE_CONFIG_NOT_LOADED = 40021;
    public static final int ERROR_CODE_NO_FILL = 40022;
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
