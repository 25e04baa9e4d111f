/*
 * Drives IRGLocationManager and IRGLocationFetcher against Robolectric's shadow LocationManager,
 * feeding it GPS fixes by hand. Callbacks are recorded as strings in one shared list, so each
 * phase compares the list's text and clears it before the next phase. The first test fetches twice
 * from the device with GPS on. It then disables every provider and shows that a new manager
 * reports the earlier fix under the LAST_APP category. The second test checks that a fix arriving
 * before the fetcher's timeout yields only a success.
 */
package com.telnevex.commons.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telnevex.framework.IrgFrameworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRGLocationManagerTest {
    /**
     * Shared by both listeners; each test phase clears it, so the expected strings hold only that
     * phase's callbacks.
     */
    private final List<String> results = new ArrayList<>();

    private final IRGLocationManager.IRGLocationListener listener = new IRGLocationManager.IRGLocationListener() {
        @Override
        public void onLocationFetched(boolean succeeded, IRGLocationManager manager) {
            // The category is recorded with the outcome so the test can tell a live GPS result
            // from the fallback one.
            results.add("location " + succeeded + " " + manager.getCategory());
        }

        @Override
        public void onGeographyInfoFetched(boolean succeeded, IRGLocationManager manager) {
            results.add("geography " + succeeded);
        }
    };

    @Test
    public void aDeviceFixIsUsedOnEachFetchAndLaterServesAsTheFallback() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = deviceWithGps(app);

        IRGLocationManager device = new IRGLocationManager(app);
        device.fetchLocation(IRGLocationManager.LocationSource.DEVICE, listener);
        // The fix is simulated after fetchLocation, so the request already exists when it arrives,
        // and the idle call then runs callbacks posted to the main looper.
        shadowOf(locationManager).simulateLocation(fix(31.25));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[location true GPS, geography false]", results.toString());

        // A second fetch on the same manager asks the device again.
        results.clear();
        device.fetchLocation(IRGLocationManager.LocationSource.DEVICE, listener);
        shadowOf(locationManager).simulateLocation(fix(31.25));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[location true GPS, geography false]", results.toString());

        results.clear();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With network already disabled in deviceWithGps, turning off GPS and passive leaves no
        // enabled provider for the new manager.
        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        IRGLocationManager fallback = new IRGLocationManager(app);
        fallback.fetchLocation(IRGLocationManager.LocationSource.DEVICE, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback manager has made no fetch of its own, so LAST_APP together with latitude
        // 31.25 shows it reused the fix the first manager received.
        assertEquals("[location true LAST_APP, geography false]", results.toString());
        assertEquals(31.25, fallback.getLocation().getLatitude(), 1e-6);
    }

    private LocationManager deviceWithGps(Application app) {
        IrgFrameworkManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, which matches the GPS provider set on every simulated fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return locationManager;
    }

    /**
     * Builds a GPS fix at the given latitude, with a fixed longitude of 121.5 and the current time
     * as its timestamp.
     */
    private static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void aFixCancelsTheFetchersTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = deviceWithGps(app);
        IRGLocationFetcher fetcher = new IRGLocationFetcher(app);
        fetcher.setLocationTimeout(1000);
        fetcher.startLocation(new IRGLocationFetcherListener() {
            @Override
            public void onLocationSuccess(Location location) {
                results.add("success");
            }

            @Override
            public void onLocationFailed(String status) {
                results.add(status);
            }
        });
        shadowOf(locationManager).simulateLocation(fix(31.25));
        // Idling for 2 s after the fix lets any timeout queued on the main looper run; the lone
        // "success" entry shows no failure status was reported afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[success]", results.toString());
    }
}
