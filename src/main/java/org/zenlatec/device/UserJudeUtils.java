package org.zenlatec.device;

import android.content.Context;
import android.util.Log;

import com.telnevex.commons.utils.IrgPreferenceHelper;

import org.zenlatec.AlexApplication;

public class UserJudeUtils {

    public static String LOG_TAG = "UserJudeUtils";
    public static String PREF_NAME = "UserJude";
    public static final String FIRST_OPEN_TIME_PREF_KEY = "PREF_KEY_FIRST_OPEN_TIME_IN_MILLIS";
    public static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;


    public static long getFirstOpenTime() {
        Context context = AlexApplication.getInstance();
        context.getSharedPreferences(
                "WeChatInfo", Context.MODE_PRIVATE);
        IrgPreferenceHelper prefs = IrgPreferenceHelper.create(context, PREF_NAME);
        return prefs.getLong(FIRST_OPEN_TIME_PREF_KEY, 0);
    }

    public static boolean isNewUser() {
        boolean newUser = false;
        try {
            long now = getCurrentTime();
            long before = getFirstOpenTime();
            long mills = now - before;
            Log.i(LOG_TAG, "now : " + now);
            Log.i(LOG_TAG, "before : " + before);
            Log.i(LOG_TAG, "now - before : " + mills);
            Log.i(LOG_TAG, "MILLS_24H : " + MILLIS_PER_DAY);
            // 新用户判定   首次打开不足 24 小时内为新用户
            if (mills <= MILLIS_PER_DAY && mills >= 0) {
                newUser = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUser;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();

    }
}
