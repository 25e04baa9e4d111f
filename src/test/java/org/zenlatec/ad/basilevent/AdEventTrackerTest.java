package org.zenlatec.ad.basilevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import localserver.BasilCollectorHandler;
import localserver.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tracked ad show posts its revenue events to the collector the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest {

    @Test
    public void highEcpmShowReachesTheCollector() throws Exception {
        LocalServers.start();
        BasilCollectorHandler.received.clear();
        AdEventTracker tracker = new AdEventTracker(RuntimeEnvironment.getApplication());
        Thread.sleep(5);

        tracker.onAdShown("REWARDED", 35f);

        JsonObject event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            for (JsonObject e : BasilCollectorHandler.received) {
                if ("Ecpm_30_Event".equals(e.get("roas_name").getAsString())) {
                    event = e;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(event != null);
        assertEquals(11376, event.get("roas_id").getAsInt());
        assertEquals("custom_event", event.get("event_name").getAsString());
        assertEquals("org.zenlatec.unityext", event.get("app_bundle").getAsString());
    }
}
