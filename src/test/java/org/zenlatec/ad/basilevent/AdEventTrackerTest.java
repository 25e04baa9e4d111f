/*
 * Starts the local servers and checks that AdEventTracker posts a custom event named
 * Ecpm_30_Event, with roas id 11376 and bundle org.zenlatec.unityext, when a rewarded ad shows at
 * eCPM 35. The collector's received list is polled for up to about five seconds. The second test
 * grants the phone-state permission to the app while the telephony shadow refuses those reads,
 * then checks that loading identifiers twice yields the same GAID.
 */
package org.zenlatec.ad.basilevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import localserver.BasilCollectorHandler;
import localserver.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlatec.ad.basilevent.utils.DeviceIdentifiers;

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
        // Up to 100 rounds of 50 ms. Other events may arrive too, so only the one whose roas_name
        // is Ecpm_30_Event is kept.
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

    @Test
    public void aRefusedPhoneIdentifierLeavesTheDeviceIdTheSameOnTheNextLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app holds the permission, yet the telephony shadow refuses phone state reads, so
        // identifier loading meets a refusal on both loads.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

        DeviceIdentifiers.loadIds(app);
        String first = DeviceIdentifiers.getGaid();
        DeviceIdentifiers.loadIds(app);
        // The GAID read after the second load must match the first despite the refused phone
        // identifier.
        assertEquals(first, DeviceIdentifiers.getGaid());
    }
}
