package com.telnevex.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telnevex.commons.keepcenter.IRGKeepCenter;
import com.telnevex.commons.keepcenter.IRGKeepCenterMessage;
import com.telnevex.framework.IrgFrameworkManager;

import localserver.KeepCenterServer;
import localserver.LocalServers;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.common.framework.utils.ConfigFileReader;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRGSynchronizerTest {

    @After
    public void tearDown() {
        RemoteConfigManager.setLocalConfig(null, false);
    }

    @Test
    public void aRefusedConnectionBacksOffThenSyncOverTheKeepCenterDeliversTheItems() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);
        KeepCenterServer.pendingItems.put("games.demo", Arrays.asList("{\"id\":1}", "{\"id\":2}"));

        // A wrong key is refused: the centre retries after 1 s, then 2 s, and gives up after 3 tries.
        RemoteConfigManager.setLocalConfig(ConfigFileReader.parse(new ByteArrayInputStream(("{\"libShared\":{\"KeepCenter\":{"
                + "\"Enabled\":true,\"WebSocketURL\":\"ws://127.0.0.1:18081/keepcenter\",\"InitialRetryTimeIntervalOnConnectionFailure\":1,"
                + "\"MaxRetryCountOnConnectionFailure\":3},\"Connection\":{\"HashKey\":\"wrong\"}}}").getBytes(StandardCharsets.UTF_8))), false);
        final List<String> failures = new CopyOnWriteArrayList<>();
        IRGKeepCenter.getInstance().addListener(new IRGKeepCenter.IRGKeepCenterListener() {
            @Override
            public void onKeepCenterReceivedMessage(IRGKeepCenterMessage message) {
            }

            @Override
            public void onKeepCenterConnected() {
            }

            @Override
            public void onKeepCenterDisconnected() {
            }

            @Override
            public void onKeepCenterFailure(IrgError error) {
                failures.add(error.getMessage());
            }
        }, null);
        KeepCenterServer.handshakes.clear();
        IRGKeepCenter.getInstance().connect("demo", "games", "token0");
        for (int i = 0; i < 400 && failures.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Long> tries = KeepCenterServer.handshakes;
        assertEquals(3, tries.size());
        assertTrue(tries.get(1) - tries.get(0) >= 900 && tries.get(2) - tries.get(1) >= 1900);
        assertEquals(1, failures.size());

        RemoteConfigManager.setLocalConfig((Map<String, ?>) ConfigFileReader.readMap(app, "acb_config.json").get("Data"), false);
        IRGKeepCenter.getInstance().connect("demo", "games", "token1");
        final List<String> results = new CopyOnWriteArrayList<>();
        IRGSynchronizer synchronizer = new IRGSynchronizer(app, 7, "m1", "s1", "inbox", recorder(results),
                "sync", "get", "ack", new Handler(Looper.getMainLooper()));
        synchronizer.sync();
        for (int i = 0; i < 200 && results.size() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("items [{\"id\":1},{\"id\":2}]", "finished 200"), results);
        String frame = KeepCenterServer.frames.get(0);
        assertTrue(frame, frame.startsWith("CALL\n") && frame.contains("uid:games.demo\n") && frame.contains("path:get\n")
                && frame.contains("\n\n{\"app_id\":7,\"mid\":\"m1\",\"sesn_id\":\"s1\",\"initial\":1}\n\u0000"));
    }

    @Test
    public void syncOverHttpFollowsTheCursorAndReportsFailuresOnTheHandler() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sync/get", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(body);
            if (bodies.size() > 2) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            byte[] reply = (body.contains("\"cursor\"") ? "{\"meta\":{\"code\":200},\"data\":{\"items\":[]}}"
                    : "{\"meta\":{\"code\":200},\"data\":{\"items\":[1],\"cursor\":\"c1\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sync/get";
            final List<String> results = new CopyOnWriteArrayList<>();
            IRGSynchronizer synchronizer = new IRGSynchronizer(RuntimeEnvironment.getApplication(), 7, "m1", "s1", "inbox",
                    recorder(results), url, url, new Handler(Looper.getMainLooper()));
            synchronizer.sync();
            for (int i = 0; i < 200 && results.size() < 3; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Arrays.asList("items [1]", "items []", "finished 200"), results);
            assertTrue(bodies.get(1), bodies.get(1).contains("\"cursor\":\"c1\"") && bodies.get(1).contains("\"initial\":0"));

            // A refused request is reported through the callback handler.
            synchronizer.sync();
            for (int i = 0; i < 200 && results.size() < 4; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Arrays.asList("items [1]", "items []", "finished 200", "failed 1001"), results);
        } finally {
            server.stop(0);
        }
    }

    private static IRGSynchronizer.ISyncResultCallBack recorder(final List<String> results) {
        return new IRGSynchronizer.ISyncResultCallBack() {
            @Override
            public boolean onNewMessageReceived(IRGSynchronizer synchronizer, JSONArray items) {
                results.add("items " + items);
                return true;
            }

            @Override
            public void onSyncFinished(IRGSynchronizer synchronizer, int code) {
                results.add("finished " + code);
            }

            @Override
            public void onSyncFailed(IRGSynchronizer synchronizer, int error) {
                results.add("failed " + error + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the handler"));
            }
        };
    }
}
