/*
 * Tests the SDK's config handling at start-up. The first test initializes AcbSdk with a device-id
 * provider, then sleeps and idles the main looper in rounds until the init listener has read the
 * splashAds map. It then checks that map, a service URL and the provider's oaid in DeviceIds. The
 * second test makes a MapConfig current and then clears it, adds two listeners (the first removes
 * itself when called) and loads data into it. It then waits until the second listener has been
 * told.
 */
package net.vallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.vallara.ads.base.config.MapConfig;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.client.DeviceIds;
import net.vallara.etl.AdsContext;
import net.vallara.goldeneye.config.ConfigChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AcbSdkTest {

    @Test
    public void startUpLoadsTheShippedConfigThenCallsReady() throws Exception {
        // Set only by onInitialized. It stays null until then, and the loop below waits on that.
        final AtomicReference<Map<String, ?>> splash = new AtomicReference<>();
        AcbSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), new AcbSdk.InitListener() {
            @Override
            public void onInitialized() {
                splash.set(RemoteConfigManager.getMap("splashAds"));
            }
        }, new AcbSdk.DeviceIdProvider() {
            public String getOaid() { return "oaid-1"; }
            public String getCustomerUserId() { return "user-1"; }
            public String getStore() { return ""; }
            public String getChannel() { return "toutiao"; }
        });
        // Gives start-up up to about five seconds (500 rounds of 10 ms). Sleeping lets off-thread
        // work progress, and idling runs what it posted to the main looper. If the listener never
        // fires, splash.get() is still null and the next line throws instead of failing an
        // assertion.
        for (int i = 0; i < 500 && splash.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(splash.get().containsKey("ELEPHANTS"));
        // The path is splashAds map, then the ELEPHANTS placement, then its "waterfall" list, then
        // the first entry's map, then "vendor".
        List<?> waterfall = (List<?>) ((Map<?, ?>) splash.get().get("ELEPHANTS")).get("waterfall");
        assertEquals("ADCAFFEPANDA", ((Map<?, ?>) waterfall.get(0)).get("vendor"));
        assertEquals("http://127.0.0.1:18080/etl/api/v1/event?",
                RemoteConfigManager.getStringOr("", "service_urls", "etl"));
        assertEquals("oaid-1", DeviceIds.getInstance().getOaid());
    }

    @Test
    public void aConfigNoLongerInForceStillTellsItsOwnListenersOfALoad() throws Exception {
        AdsContext.init(RuntimeEnvironment.getApplication());
        final MapConfig config = new MapConfig();
        // Setting the config and then null leaves it out of force, which is the case this test
        // covers.
        RemoteConfigManager.setConfig(config);
        RemoteConfigManager.setConfig(null);
        final CountDownLatch told = new CountDownLatch(1);
        config.addListener(new ConfigChangeListener() {
            // Removes itself while listeners are being notified. The second listener must still be
            // called, so the notification has to cope with removal during the pass.
            public void onChanged() { config.removeListener(this); }
        });
        config.addListener(new ConfigChangeListener() {
            public void onChanged() { told.countDown(); }
        });
        config.loadData(AcbSdk.CONFIG_FILE);
        // Waits with a timeout because the notification may arrive on another thread.
        assertTrue(told.await(5, TimeUnit.SECONDS));
    }
}
