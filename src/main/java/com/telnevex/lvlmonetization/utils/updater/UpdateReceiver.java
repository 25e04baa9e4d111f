package com.telnevex.lvlmonetization.utils.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telnevex.lvlmonetization.MonetizeManager;

/**
 * Receives the periodic "monetization_update_action" alarm and fetches the switch flag and level
 * config again.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MonetizeManager manager = MonetizeManager.getInstance();
        manager.initSwitchData();
        manager.initLevelData();
        // Below API 23 the alarm is a single exact one, so it is set again for the next refresh.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            manager.registerAlarmService();
        }
    }
}
