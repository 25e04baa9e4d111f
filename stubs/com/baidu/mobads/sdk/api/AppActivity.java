/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the landing-page setting that lets the
 * SDK's landing page show over the lock screen.
 */
package com.baidu.mobads.sdk.api;

public class AppActivity {
    public static void canLpShowWhenLocked(boolean show) {
    }
}
