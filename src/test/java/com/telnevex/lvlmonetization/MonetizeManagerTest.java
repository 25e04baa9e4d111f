/*
 * Tests MonetizeManager.init against HTTP servers and inspects the state it keeps. setUp starts
 * the shared local servers, clears their request log and initialises the framework. tearDown puts
 * the static switch flag back to true so one test's setting does not leak into another. The first
 * test checks that init makes two requests carrying the OAID and applies the replies. It then
 * checks the refresh alarm and its receiver, and that a broadcast repeats both requests. The
 * second test serves blank replies from its own server and checks that defaults stay and no thread
 * dies.
 */
package com.telnevex.lvlmonetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.framework.events.IrgUniqueUserID;
import com.telnevex.lvlmonetization.utils.LvlUtils;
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
import org.robolectric.shadows.ShadowApplication;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // switchFlag is static on the handler, so without this reset the false set by the first
        // test would change later replies.
        MonetizeHandler.switchFlag = true;
    }

    /**
     * Polls up to 100 times at 50 ms, asserts the exact cumulative request count, then waits 300
     * ms more so the replies can be applied before the caller reads the manager's state.
     */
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

        // The first recorded request must carry the OAID passed to init as its oaid parameter.
        assertEquals(IrgUniqueUserID.getInstance().getOAID(), MonetizeHandler.requests.get(0).get("oaid"));
        MonetizeManager manager = MonetizeManager.getInstance();
        assertFalse(manager.getSwitchFlag());
        Level level = manager.getLevelConfig();
        assertEquals(50, level.getStrategy().getMaximum());
        // ExtData is a JSON string, so it is parsed to read organic_ratio.
        assertEquals(1.0, new JSONObject(level.getStrategy().getExtData()).getDouble("organic_ratio"), 0);

        // The refresh alarm is set, and its broadcast fetches both again.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Android 12 and later refuse a PendingIntent without a mutability flag, and Android 14 a
        // receiver registered without an export flag.
        assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isImmutable());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Counts receivers for the update action registered with RECEIVER_NOT_EXPORTED; exactly
        // one means it was registered once with that flag.
        int notExported = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("monetization_update_action")
                    && (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
                notExported++;
            }
        }
        assertEquals(1, notExported);
        app.sendBroadcast(new Intent("monetization_update_action"));
        // Idling delivers the broadcast on the main looper, and the count of 4 includes the 2
        // requests made by init.
        shadowOf(Looper.getMainLooper()).idle();
        awaitRequests(4);
    }

    @Test
    public void blankRepliesLeaveTheDefaultsAndCrashNoThread() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> paths = new CopyOnWriteArrayList<>();
        // The root context matches every path, so each request is recorded whatever endpoint it
        // targets.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // A lone newline gives a 200 reply with no usable content.
            byte[] body = "\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Worker-thread crashes would not fail the test by themselves, so they are collected here
        // and asserted empty, and the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Sets the server URL meta-data to this server, and the two recorded paths show the
            // requests went here.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                    .metaData.putString(LvlUtils.SERVER_URL_META_DATA, "http://127.0.0.1:" + server.getAddress().getPort());
            // An empty OAID is passed, so the blank replies are the only input being tested.
            MonetizeManager.init(app, true, true, "");
            for (int i = 0; i < 100 && paths.size() < 2; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
            assertEquals(2, paths.size());
            assertEquals(Collections.emptyList(), crashes);
            // After blank replies, the switch flag stays true and the level maximum stays 50.
            assertTrue(MonetizeManager.getInstance().getSwitchFlag());
            assertEquals(50, MonetizeManager.getInstance().getLevelConfig().getStrategy().getMaximum());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            server.stop(0);
        }
    }
}
