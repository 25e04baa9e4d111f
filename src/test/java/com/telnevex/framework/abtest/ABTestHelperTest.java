/*
 * Requests A/B test strategies twice through the shared local servers and inspects both what the
 * callback receives and what reached the server. fetch starts one request and pumps the main
 * looper until the callback delivers content. The first reply's content and the channel sent in
 * the request are checked. The second request must send back the held strategy id, and its reply
 * must keep the first start time.
 */
package com.telnevex.framework.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.telnevex.framework.IrgFrameworkManager;

import localserver.ABTestHandler;
import localserver.LocalServers;

import net.vallara.etl.AdsContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ABTestHelperTest {

    /**
     * Polls up to 100 times at 50 ms, about 5 s, and stops as soon as any content arrives, so a
     * later second delivery would not be seen here.
     */
    private static String fetch(Application app) throws InterruptedException {
        final List<String> received = new ArrayList<>();
        ABTestHelper.initABTest(app, "toutiao", new ABTestHelper.SuccessCallBack() {
            @Override
            public void getMessage(String content) {
                received.add(content);
            }
        });
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void theStoredStrategiesReachTheCallbackAndGoBackToTheServer() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        AdsContext.init(app);
        IrgFrameworkManager.init(app);
        // The request log is static and shared, so clearing it makes indexes 0 and 1 refer to this
        // test's two requests.
        ABTestHandler.requests.clear();

        JSONObject first = new JSONObject(fetch(app)).getJSONArray("func_strategy").getJSONObject(0);
        assertEquals("{\"group\":\"A\"}", first.getString("content"));
        assertEquals("toutiao", new JSONObject(ABTestHandler.requests.get(0)).getJSONObject("app").getString("channel"));

        // The second request carries the held strategy, so the server keeps its start time.
        JSONObject second = new JSONObject(fetch(app)).getJSONArray("func_strategy").getJSONObject(0);
        assertTrue(ABTestHandler.requests.get(1).contains("\"stg_id\":1"));
        // Equal start_ts values across the two replies show the server treated the second request
        // as a continuation of the held strategy.
        assertEquals(first.getLong("start_ts"), second.getLong("start_ts"));
    }
}
