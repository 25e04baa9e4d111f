/* Stand-in for the GroMore mediation SDK (com.bytedance.msdk): what happens to a shown splash ad. */
package com.bytedance.msdk.api.splash;

public interface TTSplashAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdDismiss();

    void onAdSkip();
}
