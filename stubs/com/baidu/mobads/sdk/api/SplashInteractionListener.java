/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the splash's callbacks.
 */
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onAdDismissed();

    void onAdPresent();

    void onAdClick();

    void onLpClosed();

    void onAdFailed(String reason);

    void onADLoaded();
}
