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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRGLocationManagerTest {
    private final List<String> results = new ArrayList<>();

    private final IRGLocationManager.IRGLocationListener listener = new IRGLocationManager.IRGLocationListener() {
        @Override
        public void onLocationFetched(boolean succeeded, IRGLocationManager manager) {
            results.add("location " + succeeded + " " + manager.getCategory());
        }

        @Override
        public void onGeographyInfoFetched(boolean succeeded, IRGLocationManager manager) {
            results.add("geography " + succeeded);
        }
    };

    @Test
    public void aDeviceFixIsUsedAndLaterServesAsTheFallback() {
        Application app = RuntimeEnvironment.getApplication();
        IrgFrameworkManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        IRGLocationManager device = new IRGLocationManager(app);
        device.fetchLocation(IRGLocationManager.LocationSource.DEVICE, listener);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[location true GPS, geography false]", results.toString());

        results.clear();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        IRGLocationManager fallback = new IRGLocationManager(app);
        fallback.fetchLocation(IRGLocationManager.LocationSource.DEVICE, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[location true LAST_APP, geography false]", results.toString());
        assertEquals(31.25, fallback.getLocation().getLatitude(), 1e-6);
    }
}
