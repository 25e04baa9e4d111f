package com.telnevex.lvlmonetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.framework.events.IrgUniqueUserID;
import com.telnevex.lvlmonetization.utils.http.model.Level;

import localserver.LocalServers;
import localserver.MonetizeHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonetizeManagerTest {
    private Application app;

    @Before
    public void setUp() {
        LocalServers.start();
        MonetizeHandler.requests.clear();
        app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);
    }

    @After
    public void tearDown() {
        MonetizeHandler.switchFlag = true;
    }

    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 100 && MonetizeHandler.requests.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, MonetizeHandler.requests.size());
        Thread.sleep(300);
    }

    @Test
    public void initFetchesTheSwitchFlagAndLevelConfigFromTheServer() throws Exception {
        MonetizeHandler.switchFlag = false;
        MonetizeManager.init(app, true, true, IrgUniqueUserID.getInstance().getOAID());
        awaitRequests(2);

        assertEquals(IrgUniqueUserID.getInstance().getOAID(), MonetizeHandler.requests.get(0).get("oaid"));
        MonetizeManager manager = MonetizeManager.getInstance();
        assertFalse(manager.getSwitchFlag());
        Level level = manager.getLevelConfig();
        assertEquals(50, level.getStrategy().getMaximum());
        assertEquals(1.0, new JSONObject(level.getStrategy().getExtData()).getDouble("organic_ratio"), 0);

        // The refresh alarm is set, and its broadcast fetches both again.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        app.sendBroadcast(new Intent("monetization_update_action"));
        shadowOf(Looper.getMainLooper()).idle();
        awaitRequests(4);
    }
}
