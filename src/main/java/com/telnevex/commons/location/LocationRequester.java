/*
 * Registers one listener with each enabled provider and reports through
 * IRGLocationFetcherListener. stop unregisters that listener and clears the reference. It runs on
 * the success path and the no-provider path, and other classes in the package can also call it.
 */
package com.telnevex.commons.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the GPS and network providers for updates and hands the first fix to the listener, then
 * stops. A missing permission or no enabled provider is reported as a failure.
 */
class LocationRequester {
    private LocationManager locationManager;
    private LocationListener locationListener;

    void start(Context context, long minTimeMs, float minDistanceM, final IRGLocationFetcherListener listener) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Stops before notifying, so even with both providers registered only the first
                // fix reaches the listener.
                stop();
                if (listener != null) {
                    listener.onLocationSuccess(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        boolean requested = false;
        // Both providers are registered when both are enabled; whichever delivers a fix first
        // wins.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates come on the main looper, so onLocationChanged runs on the main
                    // thread.
                    locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, locationListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // this provider can't be used; try the next one
            }
        }
        // Reached with requested false when both providers are disabled or both registrations
        // threw, for example a SecurityException without location permission.
        if (!requested) {
            stop();
            if (listener != null) {
                listener.onLocationFailed("No location provider");
            }
        }
    }

    void stop() {
        // After a first stop, locationListener is null, so further calls only reset the field.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }
}
