/*
 * Checks that events reach the local events server started in setUp. Its handler collects ETL
 * messages in ETL_EVENTS as pairs of a type name and a decoded UnknownFieldSet, and custom events
 * as JSON. setUp clears the initialized flag of the event manager by reflection, stores -1 as the
 * day of year and starts AcbSdk, waiting until its init listener fires. Each test then triggers
 * reports and polls with await. field walks a path of protobuf field numbers through nested
 * messages, so the assertions read raw wire fields without generated classes.
 */
package net.vallara.internal.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.EtlEventsHandler;
import localserver.LocalServers;
import net.vallara.AcbSdk;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.analytics.AdEventReporter;
import net.vallara.ads.interstitialad.NativeInterstitial;
import net.vallara.common.framework.storage.AcbCounterStore;
import net.vallara.etl.AdsContext;
import net.vallara.etl.EtlParamsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ETL and custom events go from the started ad core to the local events endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventUploadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // Both collections are static and shared by every test, so they are emptied before each
        // run.
        EtlEventsHandler.ETL_EVENTS.clear();
        EtlEventsHandler.CUSTOM_EVENTS.clear();
        app = RuntimeEnvironment.getApplication();
        // A fresh process: the manager singleton outlives the earlier tests' applications.
        Field initialized = EventRequestManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(EventRequestManager.getInstance(), false);
        AdsContext.init(app);
        // Stores -1 under DAY_OF_YEAR, a value no calendar day has, so the start that follows
        // meets a day that differs from the stored one.
        AcbCounterStore.getInstance().putInt("DAY_OF_YEAR", -1);
        // A one-element array lets the anonymous listener set a flag the method can read, because
        // a captured local must be effectively final.
        final boolean[] ready = new boolean[1];
        AcbSdk.getInstance().initialize(app, new AcbSdk.InitListener() {
            public void onInitialized() { ready[0] = true; }
        }, new AcbSdk.DeviceIdProvider() {
            public String getOaid() { return "oaid-1"; }
            public String getCustomerUserId() { return "user-1"; }
            public String getStore() { return ""; }
            // The channel reappears later as field 12 of an ad_chance event.
            public String getChannel() { return "toutiao"; }
        });
        await(new Callable<Boolean>() {
            public Boolean call() { return ready[0]; }
        });
    }

    @After
    public void tearDown() {
        EtlEventsHandler.refuse = false;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about five seconds), draining the main looper each
     * round so posted work runs. The final assertTrue fails the test if the condition never held.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Waits until at least one event of the type has arrived, then returns the payload of the
     * earliest such event in the list.
     */
    private static UnknownFieldSet etlEvent(final String type) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return count(type) > 0; }
        });
        for (Object[] event : EtlEventsHandler.ETL_EVENTS) {
            if (type.equals(event[0])) {
                return (UnknownFieldSet) event[1];
            }
        }
        return null;
    }

    /** The string value of a field of a decoded message, or of a message nested in it (path of field numbers). */
    private static String field(UnknownFieldSet message, int... path) throws IOException {
        // Each step except the last parses the first length-delimited value of the field as a
        // nested message. For path 4, 5 it reads field 5 of the message held in field 4.
        for (int i = 0; i < path.length - 1; i++) {
            message = UnknownFieldSet.parseFrom(message.getField(path[i]).getLengthDelimitedList().get(0));
        }
        UnknownFieldSet.Field field = message.getField(path[path.length - 1]);
        // A varint field is rendered as its decimal number; otherwise the first length-delimited
        // value is decoded as UTF-8. Numbers and strings both compare as strings this way.
        return field.getVarintList().isEmpty() ? field.getLengthDelimitedList().get(0).toStringUtf8()
                : String.valueOf(field.getVarintList().get(0));
    }

    private static int count(String type) {
        int n = 0;
        for (Object[] event : EtlEventsHandler.ETL_EVENTS) {
            n += type.equals(event[0]) ? 1 : 0;
        }
        return n;
    }

    /** The names of the ad events received, in order. */
    private static List<String> adEvents() throws IOException {
        List<String> names = new ArrayList<>();
        for (Object[] event : EtlEventsHandler.ETL_EVENTS) {
            if ("ad_event".equals(event[0])) {
                // Field 1 of an ad_event holds its name, for example ad_impression or ad_chance.
                names.add(field((UnknownFieldSet) event[1], 1));
            }
        }
        return names;
    }

    @Test
    public void nativeAdShownAsAnInterstitialLogsOneImpression() throws Exception {
        AcbNativeAd ad = new AcbNativeAd(new AcbAdRequest("Interstitial", "INTERSTITIAL", "w1", null)) {
        };
        // The native ad is wrapped as an interstitial before it reports its display, which is the
        // case under which one impression must be logged.
        new NativeInterstitial.Ad(ad.getVendorConfig(), ad);
        ad.onAdDisplayed();
        shadowOf(Looper.getMainLooper()).idle();
        // The test waits for ad_chance and then expects exactly ad_impression followed by
        // ad_chance, so a second impression or any other ad event makes it fail.
        AdEventReporter.reportAdChance("INTERSTITIAL", "interstitial");
        await(new Callable<Boolean>() {
            public Boolean call() throws IOException { return adEvents().contains("ad_chance"); }
        });
        assertEquals(Arrays.asList("ad_impression", "ad_chance"), adEvents());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchItemsCarryTheVendorsOrTheMediationsParams() throws Exception {
        List<AcbAd> ads = new ArrayList<>();
        // GDT and TOUTIAOMD get the same config with vendorParams v and mediationParams m. The
        // expected list v, m shows that the first vendor's item carries its vendor params and the
        // second's its mediation params.
        for (String vendor : new String[]{"GDT", "TOUTIAOMD"}) {
            ads.add(new AcbAd(new AcbAdRequest("Rewarded", "REWARDED", "w1", new Gson().fromJson("{'vendor': '" + vendor
                    + "', 'placementIds': ['7'], 'vendorParams': 'v', 'mediationParams': 'm'}", Map.class))));
        }
        EtlParamsUtils.uploadAdEvents("REWARDED", 0, "test", ads, 1, null);
        // Field 4 of the ad_event holds a nested request whose repeated field 18 has one item per
        // ad, and field 6 of each item is the params string.
        UnknownFieldSet request = UnknownFieldSet.parseFrom(etlEvent("ad_event").getField(4).getLengthDelimitedList().get(0));
        List<String> params = new ArrayList<>();
        for (ByteString item : request.getField(18).getLengthDelimitedList()) {
            params.add(field(UnknownFieldSet.parseFrom(item), 6));
        }
        assertEquals(Arrays.asList("v", "m"), params);
    }

    @Test
    public void startSendsDeviceInfoOnceADayAndAdChancesFollow() throws Exception {
        UnknownFieldSet deviceInfo = etlEvent("device_info");
        // In device_info, fields 6, 8 and 15 hold the OS name, the SDK level and the package name.
        assertEquals("Android", field(deviceInfo, 6));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), field(deviceInfo, 8));
        assertEquals(app.getPackageName(), field(deviceInfo, 15));

        // Counting before the second report lets the last assertion show that reportDeviceInfo
        // sent nothing more on the same day.
        int sent = count("device_info");
        EtlParamsUtils.reportDeviceInfo();
        AdEventReporter.reportAdChance("RabitEp", "express");
        UnknownFieldSet chance = etlEvent("ad_event");
        assertEquals("ad_chance", field(chance, 1));
        // Paths 4, 5 and 4, 2 read the placement name and the ad type from the message nested in
        // field 4.
        assertEquals("RabitEp", field(chance, 4, 5));
        assertEquals("express", field(chance, 4, 2));
        assertEquals("toutiao", field(chance, 12));
        assertEquals(sent, count("device_info"));
    }

    @Test
    public void adChanceOpenedAndEndedFromAnotherThreadIsReported() throws Exception {
        // The ad chance is opened and ended on a thread without the main looper, and join makes
        // sure both calls have finished before the test waits for the upload.
        Thread caller = new Thread(new Runnable() {
            public void run() {
                AdEventReporter.startAdChance("LAMBE", "express");
                AdEventReporter.endAllAdChances();
            }
        });
        caller.start();
        caller.join();
        UnknownFieldSet chance = etlEvent("ad_event");
        assertEquals("ad_chance", field(chance, 1));
        assertEquals("LAMBE", field(chance, 4, 5));
    }

    @Test
    public void refusedCustomEventIsCachedAndSentOnTheNextStart() throws Exception {
        // With refuse set, the handler rejects uploads, and the test waits until exactly one event
        // sits in the manager's database cache.
        EtlEventsHandler.refuse = true;
        EventRequestManager.getInstance().logCustomEvent("level_end", 3, "roas", Collections.<String, Object>singletonMap("level", 7));
        final EventDbHelper cache = EventRequestManager.getInstance().dbHelper;
        await(new Callable<Boolean>() {
            public Boolean call() { return cache.getEventCount() == 1; }
        });

        EtlEventsHandler.refuse = false;
        // A new instance built through the private constructor and initialised with the same
        // application acts as the next start. The test waits until it has sent the cached event
        // and the shared cache is empty.
        Constructor<EventRequestManager> nextStart = EventRequestManager.class.getDeclaredConstructor();
        nextStart.setAccessible(true);
        nextStart.newInstance().init(app);
        await(new Callable<Boolean>() {
            public Boolean call() { return EtlEventsHandler.CUSTOM_EVENTS.size() == 1 && cache.getEventCount() == 0; }
        });
        // The event name travels as source, and the map passed to logCustomEvent travels as
        // event_meta.
        JsonObject event = EtlEventsHandler.CUSTOM_EVENTS.get(0);
        assertEquals("level_end", event.get("source").getAsString());
        assertEquals(7, event.getAsJsonObject("event_meta").get("level").getAsInt());
    }
}
