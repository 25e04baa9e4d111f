/*
 * Obtains the device position in two ways: a static lookup of the newest cached fix across the
 * GPS, network and passive providers, and a live request through LocationRequester guarded by a
 * timeout. startLocation replaces any running request and timeout and relays the requester's
 * callbacks to the current listener. If the timeout elapses first, it reports a failure and calls
 * stopLocation. stopLocation clears the listener before stopping the requester and the timeout, so
 * callbacks arriving afterwards reach nobody.
 */
package com.telnevex.commons.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.telnevex.framework.IrgFrameworkManager;
import net.vallara.ads.base.config.RemoteConfigManager;
import com.telnevex.framework.events.IrgLog;

import java.text.SimpleDateFormat;

/**
 * Fetches user's location while app open for getting latest location.
 */

public class IRGLocationFetcher {

    private static final long UPDATE_INTERVAL_MS = 1000L;
    /**
     * Static, so setSmallestDisplacement on any instance changes the value for every fetcher
     * started afterwards.
     */
    private static float smallestDisplacement = 100.0f;
    private static final long RETRY_DELAY_MS = 5000L;

    private IRGLocationFetcherListener listener;
    /**
     * Zero or a negative value means startLocation schedules no timeout. A new value takes effect
     * only at the next startLocation, because a running timeout is not rescheduled.
     */
    private int locationTimeout = 30000;
    private Context context;
    private TimeoutTask timeoutTask;
    private LocationRequester locationRequester;
    private TimeoutTask pendingTask;

    public IRGLocationFetcher(Context context) {
        this.context = context;
    }

    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    public static Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) IrgFrameworkManager.getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        long tolerableLastKnownLocationTime = System.currentTimeMillis();
        Location lastKnownLocation = null;

        // The expiry window comes from remote config; a missing or non-positive value falls back
        // to the default below.
        int tolerableSeconds = RemoteConfigManager.getIntegerOr(-1, "libShared","LocationManager", "LastKnownLocationExpireTime");
        if (tolerableSeconds <= 0) {
            tolerableSeconds = 30 * 60; // 30 minutes
        }
        // Example: with 1800 seconds and the clock at 10,000,000 ms, only fixes newer than
        // 8,200,000 ms are accepted.
        tolerableLastKnownLocationTime = tolerableLastKnownLocationTime - (tolerableSeconds * 1000);

        String[] providers = new String[]{LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            if (mLocationManager.isProviderEnabled(provider)) {
                Location location = null;
                try {
                    // A SecurityException, such as when location permission is missing, leaves
                    // this provider's fix null, so the provider is skipped.
                    location = mLocationManager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    if (IrgLog.isDebugging()) {
                        e.toString();
                    }
                }
                if (IrgLog.isEnabled()) {
                    if (location != null) {
                        String timeStr = "Last location time : "
                                + new SimpleDateFormat("HH:mm:ss").format(location.getTime());
                    }
                }

                // Make sure location is not from future and falling within tolerable threshold.
                if (location != null && location.getTime() <= System.currentTimeMillis() &&
                    location.getTime() > tolerableLastKnownLocationTime) {
                    // Raising the threshold to the accepted fix's time means a later provider wins
                    // only with a strictly newer fix. Example: GPS at 9,400,000 then network at
                    // 9,700,000 yields the network fix, while equal times keep the GPS fix.
                    tolerableLastKnownLocationTime = location.getTime();
                    lastKnownLocation = location;
                }
            }
        }
        return lastKnownLocation;
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = manager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The passive provider is not counted here, unlike in getLastKnownLocation.
        return gpsEnabled || networkEnabled;
    }

    public void setLocationTimeout(int locationTimeout) {
        this.locationTimeout = locationTimeout;
    }

    public void setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
    }

    public void startLocation(IRGLocationFetcherListener listener) {
        this.listener = listener;
        // The previous requester is stopped first, so each fetcher has only one live request.
        if (locationRequester != null) {
            locationRequester.stop();
        }
        locationRequester = new LocationRequester();
        // A delivered fix cancels the timeout, so no time-out failure follows a success.
        locationRequester.start(context, UPDATE_INTERVAL_MS, smallestDisplacement, new IRGLocationFetcherListener() {
            @Override
            public void onLocationSuccess(Location location) {
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                if (IRGLocationFetcher.this.listener != null) {
                    IRGLocationFetcher.this.listener.onLocationSuccess(location);
                }
            }

            @Override
            public void onLocationFailed(String status) {
                // Requester failures are forwarded without cancelling the timeout. A caller that
                // wants no later time-out report must call stopLocation, as IRGLocationManager
                // does.
                if (IRGLocationFetcher.this.listener != null) {
                    IRGLocationFetcher.this.listener.onLocationFailed(status);
                }
            }
        });
        // Any earlier timeout is cancelled before a new one is scheduled, so a timeout from an
        // earlier request cannot fail this one.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (locationTimeout > 0) {
            // With no fix by then, the listener gets one onLocationFailed, and then everything is
            // stopped.
            timeoutTask = TimeoutTask.schedule(new Runnable() {
                @Override
                public void run() {
                    if (IRGLocationFetcher.this.listener != null) {
                        IRGLocationFetcher.this.listener.onLocationFailed("Location Time out");
                    }
                    stopLocation();
                }
            }, locationTimeout);
        }
    }

    public void stopLocation() {
        // Clearing the listener first means a timeout or requester callback that fires during or
        // after this call has no one to notify.
        listener = null;
        if (locationRequester != null) {
            locationRequester.stop();
            locationRequester = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }
}
