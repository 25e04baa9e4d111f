/*
 * Stores and reads one code string in the application's private shared-preferences file through a
 * singleton; the getter returns an empty string until a code has been saved.
 */
package org.zenlatec.wechat;

import android.content.Context;
import android.content.SharedPreferences;

import org.zenlatec.AlexApplication;

public class WeChatPrefs {

    private static final String WE_CHAT_CODE_KEY = "pref_user_we_chat_code";

    public static WeChatPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getWeChatCode() {
        return AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Context.MODE_PRIVATE).getString(WE_CHAT_CODE_KEY, "");
    }

    public void setWeChatCode(String code) {
        SharedPreferences.Editor editor = AlexApplication.getInstance().getSharedPreferences("WeChatInfo", Context.MODE_PRIVATE).edit();
        editor.putString(WE_CHAT_CODE_KEY, code);
        // commit writes synchronously and returns only after the write finishes.
        editor.commit();
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class InstanceHolder {
        private static final WeChatPrefs INSTANCE = new WeChatPrefs();
    }
}
