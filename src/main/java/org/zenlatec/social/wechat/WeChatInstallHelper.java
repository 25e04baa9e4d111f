/*
 * Answers through a single static instance by asking the application's package manager for the
 * package named in WE_CHAT_PACKAGE.
 */
package org.zenlatec.social.wechat;

import android.content.pm.PackageManager;

import org.zenlatec.AlexApplication;

/**
 * Tells whether the WeChat app is installed on this device.
 */
public class WeChatInstallHelper {
    private static final String WE_CHAT_PACKAGE = "com.tencent.mm";
    private static final WeChatInstallHelper instance = new WeChatInstallHelper();

    public static WeChatInstallHelper getInstance() {
        return instance;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which becomes
     * false; any other exception propagates.
     */
    public boolean isWeChatInstalled() {
        try {
            AlexApplication.getInstance().getPackageManager().getPackageInfo(WE_CHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
