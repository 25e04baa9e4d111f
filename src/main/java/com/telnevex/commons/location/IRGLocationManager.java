/*
 * Resolves a location and reports it to one IRGLocationListener through onLocationFetched, then
 * onGeographyInfoFetched. fetchLocation must be called first: it creates the Handler used for
 * posting and stores the listener. It then requests a live device fix through IRGLocationFetcher,
 * or uses the default location for other sources. When a live fix fails, times out or cannot be
 * started, a fallback chain tries the system's last known fix, then the fix this class last saved,
 * then the default location. The geography callback always reports failure.
 */
package com.telnevex.commons.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.core.content.ContextCompat;

import com.telnevex.commons.utils.IrgPreferenceHelper;

import java.util.HashMap;
import java.util.TimeZone;

public class IRGLocationManager {
    public static final String SOURCE_DEVICE = "device";
    public static final String SOURCE_CELL = "cell";
    public static final String SOURCE_IP = "ip";
    /**
     * The empty name belongs to NO_VALUE in both source enums' name maps.
     */
    public static final String SOURCE_NO_VALUE = "";
    // last device location stored by the app, used as a fallback
    protected static final String LAST_APP_DEVICE_LOCATION_PROVIDER = "LastAppDeviceLocationProvider";
    protected static final String LAST_APP_DEVICE_LOCATION_TIME = "LastAppDeviceLocationTime";
    protected static final String LAST_APP_DEVICE_LOCATION_LATITUDE = "LastAppDeviceLocationLatitude";
    protected static final String LAST_APP_DEVICE_LOCATION_LONGITUDE = "LastAppDeviceLocationLongitude";
    private static final String FINE_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String TAG = IRGLocationListener.class.getSimpleName();
    /**
     * Identifiers passed to notifyListener; any value other than LOCATION_CALLBACK goes to
     * onGeographyInfoFetched.
     */
    private int LOCATION_CALLBACK = 0;
    private int GEOGRAPHY_CALLBACK = 1;
    /**
     * Created in fetchLocation with the no-argument constructor, so the calling thread must have a
     * Looper. notifyGeographyFetched and useDefaultLocation post to it and need fetchLocation to
     * have run first.
     */
    private Handler handler = null;
    private int timezoneOffsetSeconds;
    private IPLocationSource ipLocationSource = IPLocationSource.NO_VALUE;
    private Location defaultLocation;
    private Location location;
    private Location cityCenterLocation;
    private LocationCategory category;
    private IRGLocationListener listener;
    private Context context = null;
    private IRGLocationFetcher fetcher;
    private int deviceLocationTimeout = -1;//timeout for device location, negative when unset

    public IRGLocationManager(Context context) {
        this.context = context;

    }

    /**
     * Coordinates are stored as float, which keeps about seven significant digits; for example,
     * 37.7749295 comes back near 37.77493.
     */
    private void saveLastAppLocation(Location location) {
        IrgPreferenceHelper pref = IrgPreferenceHelper.getDefault();
        pref.putString(LAST_APP_DEVICE_LOCATION_PROVIDER, location.getProvider());
        pref.putLong(LAST_APP_DEVICE_LOCATION_TIME, location.getTime());
        pref.putFloat(LAST_APP_DEVICE_LOCATION_LATITUDE, (float) location.getLatitude());
        pref.putFloat(LAST_APP_DEVICE_LOCATION_LONGITUDE, (float) location.getLongitude());
    }

    /**
     * Shares its lock with stopFetching, so once the listener is cleared there, no notification
     * that starts afterwards reaches it.
     */
    private synchronized void notifyListener(boolean succeeded, int callBackIdentifier) {
        if (listener == null) {
            return;
        }
        if (callBackIdentifier == LOCATION_CALLBACK) {
            listener.onLocationFetched(succeeded, this);
        } else {
            listener.onGeographyInfoFetched(succeeded, this);
        }
    }

    private static boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1) String... permissions) {
        // Below Android M, permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }
        // Returns true as soon as any one permission is granted, so coarse permission alone is
        // enough for a device request.
        for (String perm : permissions) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
            if (hasPerm) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each successful step sets location and category, reports success, then posts the failing
     * geography callback. Only when all three sources are missing is category set to NO_VALUE and
     * both callbacks report failure.
     */
    private void resolveFallbackLocation() {
        Location lastKnownLocation = IRGLocationFetcher.getLastKnownLocation();
        if (lastKnownLocation != null) {
            this.location = lastKnownLocation;
            category = LocationCategory.LAST_KNOW;
            notifyListener(true, LOCATION_CALLBACK);
            notifyGeographyFetched(this.location);
        } else {
            Location lastAppLocation = loadLastAppLocation();
            if (lastAppLocation != null) {
                this.location = lastAppLocation;
                category = LocationCategory.LAST_APP;
                notifyListener(true, LOCATION_CALLBACK);
                notifyGeographyFetched(this.location);
            } else {
                if (this.defaultLocation != null) {
                    this.location = defaultLocation;
                    category = LocationCategory.DEFAULT;
                    notifyListener(true, LOCATION_CALLBACK);
                    notifyGeographyFetched(this.location);
                } else {
                    category = LocationCategory.NO_VALUE;
                    notifyListener(false, LOCATION_CALLBACK);
                    notifyListener(false, GEOGRAPHY_CALLBACK);
                }
            }
        }
    }

    private void notifyGeographyFetched(Location location) {
        // No geography lookup is done: the city center stays unset and a failure is reported.
        cityCenterLocation = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener(false, GEOGRAPHY_CALLBACK);
            }
        });
    }

    private void requestDeviceLocation() {
        // Only one fetcher is used. While one is running, further device requests do nothing; it is
        // cleared once it reports, so a later request starts a new one.
        if (fetcher != null) {
            return;
        }
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = manager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With only the passive provider enabled, the live request is skipped and the fallback
        // chain runs.
        if (gpsEnabled || networkEnabled) {
            fetcher = new IRGLocationFetcher(context);
            if (deviceLocationTimeout >= 0){
                fetcher.setLocationTimeout(deviceLocationTimeout);
            }
            fetcher.startLocation(new IRGLocationFetcherListener() {
                @Override
                public void onLocationSuccess(Location location) {
                    // A null fix is treated like a failure and goes through the fallback chain.
                    if (location == null) {
                        fetcher.stopLocation();
                        fetcher = null;
                        resolveFallbackLocation();
                    } else {
                        // The fetcher is stopped and cleared before the listener is notified, so a
                        // listener that calls fetchLocation again starts a fresh request.
                        fetcher.stopLocation();
                        fetcher = null;
                        IRGLocationManager.this.location = location;
                        // Any fix from the live request is labelled GPS, whichever provider
                        // produced it.
                        category = LocationCategory.GPS;
                        notifyListener(true, LOCATION_CALLBACK);
                        notifyGeographyFetched(IRGLocationManager.this.location);
                        // Saved after notifying; the saved fix becomes the LAST_APP fallback for
                        // later fetches.
                        saveLastAppLocation(IRGLocationManager.this.location);
                    }
                }
                @Override
                public void onLocationFailed(String status) {
                    fetcher.stopLocation();
                    fetcher = null;
                    resolveFallbackLocation();
                }
            });
        } else {
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    // Posting makes the callbacks arrive after fetchLocation returns, as they do
                    // after a live request.
                    resolveFallbackLocation();
                }
            });
        }
    }

    private Location loadLastAppLocation() {
        IrgPreferenceHelper helper = IrgPreferenceHelper.getDefault();
        String provider = helper.getString(LAST_APP_DEVICE_LOCATION_PROVIDER, "");
        if (TextUtils.isEmpty(provider)) {
            return null;
        }
        Location location = new Location(provider);
        // 91 and 181 lie outside the valid latitude and longitude ranges, so a stored provider
        // without stored coordinates yields an out-of-range location; the time defaults to 0.
        location.setLatitude(helper.getFloat(LAST_APP_DEVICE_LOCATION_LATITUDE, (float) 91));
        location.setLongitude(helper.getFloat(LAST_APP_DEVICE_LOCATION_LONGITUDE, (float) 181));
        location.setTime(helper.getLong(LAST_APP_DEVICE_LOCATION_TIME, 0));
        return location;
    }

    private void useDefaultLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // defaultLocation is read when the post runs, so a setDefaultLocation made just
                // after fetchLocation still counts. Unlike the fallback chain, the null case
                // leaves category unchanged.
                if (defaultLocation != null) {
                    location = defaultLocation;
                    category = LocationCategory.DEFAULT;
                    notifyListener(true, LOCATION_CALLBACK);
                    notifyGeographyFetched(defaultLocation);
                } else {
                    notifyListener(false, LOCATION_CALLBACK);
                    notifyListener(false, GEOGRAPHY_CALLBACK);
                }
            }
        });
    }

    public void fetchLocation(LocationSource source, IRGLocationListener listener) {
        handler = new Handler();
        this.listener = listener;
        TimeZone timezone = TimeZone.getDefault();
        // Raw offset from UTC, excluding daylight saving; for example, UTC+05:30 gives 19800.
        timezoneOffsetSeconds = timezone.getRawOffset() / 1000;

        if( source == LocationSource.DEVICE) {
            // Without permission, both callbacks report failure synchronously, before
            // fetchLocation returns.
            if (hasPermissions(context, FINE_PERMISSION, COARSE_PERMISSION)) {
                requestDeviceLocation();
            } else {
                notifyListener(false, LOCATION_CALLBACK);
                notifyListener(false, GEOGRAPHY_CALLBACK);
            }
        } else {
            // IP, NO_VALUE or any other non-DEVICE source uses the default location; no IP lookup
            // is made.
            useDefaultLocation();
        }
    }

    public LocationCategory getCategory() {
        return category;
    }

    public Location getCityCenterLocation() {
        return cityCenterLocation;
    }

    public IPLocationSource getIPLocationSource() {
        return ipLocationSource;
    }

    /**
     * Read from preferences on each call; returns 0 when no device fix has been saved.
     */
    public long getLastAppDeviceLocationTime() {
        IrgPreferenceHelper helper = IrgPreferenceHelper.getDefault();
        return helper.getLong(LAST_APP_DEVICE_LOCATION_TIME, 0);
    }

    public Location getLocation() {
        return location;
    }

    public void setDefaultLocation(Location location) {
        this.defaultLocation = location;
    }

    public void setDeviceLocationTimeout(int timeout) {
        // A negative value is stored as 0, which makes this and later fetchers run without a timeout.
        deviceLocationTimeout = timeout < 0 ? 0 : timeout;
        // On a running fetcher only the stored value changes: its timeout was already scheduled in
        // startLocation, so the new value applies from the next request.
        if (fetcher != null) {
            fetcher.setLocationTimeout(deviceLocationTimeout);
        }
    }

    public synchronized void stopFetching() {
        // Clearing the listener under the same lock as notifyListener also silences callbacks
        // already posted, since they check the listener when they run.
        listener = null;
        if (fetcher != null) {
            fetcher.stopLocation();
            fetcher = null;
        }
    }

    public enum LocationSource {
        NO_VALUE(-1),
        IP(0),
        DEVICE(1);

        private int code;
        static HashMap<String, Integer> CODE_BY_NAME;
        LocationSource(int value) {
            code = value;
        }

        /**
         * Codes other than -1, 0 and 1 map to IP.
         */
        public static LocationSource valueOf(int value) {
            switch (value) {
                case -1: return NO_VALUE;
                case 0: return IP;
                case 1: return DEVICE;
                default: return IP;
            }
        }

        /**
         * Looks the name up in CODE_BY_NAME: "device" gives DEVICE, while a name not in the map,
         * such as "cell", gives IP.
         */
        public static LocationSource valueOfString(String value) {
            if(TextUtils.isEmpty(value))
            {
                return NO_VALUE;
            }

            Integer number = CODE_BY_NAME.get(value);
            if(number == null)
            {
                return IP;
            } else {
                return valueOf(number);
            }
        }
        public String stringValue() {
            // The Integer from the map is unboxed for ==, so codes compare by value; NO_VALUE
            // yields the empty name.
            for(String key: CODE_BY_NAME.keySet()) {
                if(CODE_BY_NAME.get(key) == code) {
                    return key;
                }
            }
            return "ip";
        }
        public int value() {
            return code;
        }
        
        static {
            // Runs when the enum class initialises, so the map is filled before any static method
            // above can be called.
            CODE_BY_NAME = new HashMap<String, Integer>();
            CODE_BY_NAME.put(SOURCE_NO_VALUE, -1);
            CODE_BY_NAME.put(SOURCE_IP,0);
            CODE_BY_NAME.put(SOURCE_DEVICE,1);
        }
    }

    public enum LocationCategory {
        NO_VALUE(-1),
        GPS(0),
        LAST_KNOW(1),
        LAST_APP(2),
        DEFAULT(3);
        private int code;
        LocationCategory(int value) {
            code = value;
        }
        public static LocationCategory valueOf(int value) {

            switch (value) {
                case -1: return NO_VALUE;
                case 0: return GPS;
                case 1:return LAST_KNOW;
                case 2:return LAST_APP;
                case 3:return DEFAULT;
                // Unknown codes give NO_VALUE here, unlike the two source enums, which default to
                // IP.
                default:return NO_VALUE;
            }
        }
        public int value() {
            return code;
        }
    }

    public enum IPLocationSource {
        NO_VALUE(-1),
        IP(0),
        CELL(1);

        private int code;
        static HashMap<String, Integer> CODE_BY_NAME;
        IPLocationSource(int value) {
            code = value;
        }

        public static IPLocationSource valueOf(int value) {
            switch (value) {
                case -1: return NO_VALUE;
                case 0: return IP;
                case 1: return CELL;
                default: return IP;
            }
        }

        /**
         * An empty name gives NO_VALUE, "cell" gives CELL, and a name not in the map, such as
         * "device", gives IP.
         */
        public static IPLocationSource valueOfString(String value) {
            if(TextUtils.isEmpty(value))
            {
                return NO_VALUE;
            }

            Integer number = CODE_BY_NAME.get(value);
            if(number == null)
            {
                return IP;
            } else {
                return valueOf(number);
            }
        }
        public String stringValue() {
            for(String key: CODE_BY_NAME.keySet()) {
                if(CODE_BY_NAME.get(key) == code) {
                    return key;
                }
            }
            return "ip";
        }
        public int value() {
            return code;
        }
        static {
            CODE_BY_NAME = new HashMap<String, Integer>();
            CODE_BY_NAME.put(SOURCE_NO_VALUE, -1);
            CODE_BY_NAME.put(SOURCE_IP,0);
            CODE_BY_NAME.put(SOURCE_CELL,1);
        }
    }

    /**
     * For every fetch, onLocationFetched is called first, and onGeographyInfoFetched is only ever
     * called with false by this class.
     */
    public interface IRGLocationListener {
        public void onLocationFetched(boolean succeeded, IRGLocationManager manager);
        public void onGeographyInfoFetched(boolean succeeded, IRGLocationManager manager);
    }
}
