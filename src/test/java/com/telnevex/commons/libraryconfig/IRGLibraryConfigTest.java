/*
 * Checks that a library's bootstrap config is readable as soon as it starts and is then replaced
 * by a downloaded file. Each test serves a JSON body whose Data.level is 2 from a loopback HTTP
 * server and starts the config with a bootstrap whose Data.level is 1. It then pumps the main
 * looper until the change callback has fired once. The two tests differ only in whether the URL
 * path has a file extension. The server field is set by serveConfig and stopped in tearDown, so
 * every test must call serveConfig.
 */
package com.telnevex.commons.libraryconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telnevex.framework.IrgFrameworkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRGLibraryConfigTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so no exchange is waited for and the next test
        // can create a fresh one.
        server.stop(0);
    }

    /** Serves one config file at the given path. */
    private String serveConfig(String path) throws Exception {
        // Port 0 lets the system choose a free port, which is why the returned URL is built from
        // getAddress().getPort() after creation.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            byte[] body = "{\"Data\":{\"level\":2}}".getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent before writing, and closing the stream in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls at most 250 times, pumping the main looper and sleeping 20 ms each time, so it gives
     * up after about 5 s without failing and leaves the caller's assertions to report a timeout.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theDownloadedDataReplacesTheBootstrap() throws Exception {
        downloadReplacesBootstrap("Levels", "/lib/config.json");
    }

    @Test
    public void aUrlWithNoDotInItsPathStillStoresTheFile() throws Exception {
        downloadReplacesBootstrap("Rewards", "/lib/config");
    }

    private void downloadReplacesBootstrap(final String name, String path) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);
        IRGLibraryConfig.ILibraryProvider provider = new IRGLibraryConfig.ILibraryProvider() {
            @Override
            public String getLibraryName() {
                return name;
            }

            @Override
            public int getLibraryVersionNumber() {
                return 1;
            }

            @Override
            public int getUpdateIntervalInSeconds() {
                return 60;
            }
        };
        // A one-element array lets the lambda increment the counter, since a captured local
        // variable must be effectively final.
        final int[] changes = {0};
        IRGLibrarySessionManager.getInstance().startSessionForLibrary(provider);
        IRGLibraryConfig.getInstance().startForLibrary(serveConfig(path),
                Collections.singletonMap("Data", Collections.singletonMap("level", 1)), provider, () -> changes[0]++);
        // Checked right after start, before the looper has been pumped, so this value can only
        // come from the bootstrap map.
        assertEquals(Collections.singletonMap("level", 1), IRGLibraryConfig.getInstance().getDataForLibrary(provider));

        runUntil(() -> changes[0] == 1);
        // Asserting exactly 1 also catches a second change callback that arrived in the last
        // polling step.
        assertEquals(1, changes[0]);
        // The level is expected as 2L, because Map equality treats Integer 2 and Long 2 as
        // different values.
        assertEquals(Collections.singletonMap("level", 2L), IRGLibraryConfig.getInstance().getDataForLibrary(provider));
    }
}
