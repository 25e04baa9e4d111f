package com.telnevex.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telnevex.commons.keepcenter.IRGKeepCenter;
import com.telnevex.framework.IrgFrameworkManager;

import localserver.KeepCenterServer;
import localserver.LocalServers;

import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.common.framework.utils.ConfigFileReader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRGSynchronizerTest {

    @Test
    public void syncOverTheKeepCenterDeliversTheServersItems() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);
        RemoteConfigManager.setLocalConfig((java.util.Map<String, ?>) ConfigFileReader.readMap(app, "acb_config.json").get("Data"), false);
        KeepCenterServer.pendingItems.put("games.demo", Arrays.asList("{\"id\":1}", "{\"id\":2}"));

        IRGKeepCenter.getInstance().connect("demo", "games", "token1");
        final List<String> results = new CopyOnWriteArrayList<>();
        IRGSynchronizer synchronizer = new IRGSynchronizer(app, 7, "m1", "s1", "inbox", new IRGSynchronizer.ISyncResultCallBack() {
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
                results.add("failed " + error);
            }
        }, "sync", "get", "ack", new Handler(Looper.getMainLooper()));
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
}
