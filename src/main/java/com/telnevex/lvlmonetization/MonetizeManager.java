/*
 * Holds process-wide state (application context, default flags, OAID, a Gson) set by one of the
 * init overloads, then sends two asynchronous HTTP GETs whose replies store a switch flag and a
 * level config JSON string through LevelDataProvider.call. Reads also go through that provider, so
 * values live in its shared preferences and survive restarts. initUpdater registers a receiver for
 * "monetization_update_action" and an alarm that sends that action two hours later. init must run
 * before any other call, because the URL builders, the listeners and the provider defaults all
 * read the static fields it sets.
 */
package com.telnevex.lvlmonetization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.telnevex.lvlmonetization.utils.data.LevelDataProvider;
import com.telnevex.lvlmonetization.utils.http.LevelURLBuilder;
import com.telnevex.lvlmonetization.utils.http.MonetizeHttpManager;
import com.telnevex.lvlmonetization.utils.http.SwitcherURLBuilder;
import com.telnevex.lvlmonetization.utils.http.model.Level;
import com.telnevex.lvlmonetization.utils.http.model.SwitchResponse;
import com.telnevex.lvlmonetization.utils.updater.UpdateReceiver;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class MonetizeManager {
    private static MonetizeManager instance;
    /**
     * Application context stored by init; it stays null until then, so getContext callers such as
     * the URL builders fail before init.
     */
    private static Context context;
    /**
     * Defaults that LevelDataProvider falls back on when nothing has been stored yet; both are
     * false until init runs.
     */
    private static boolean defaultLevel;
    private static boolean defaultSwitcher;
    private static Gson gson;
    private static boolean initialized = false;
    /**
     * Stays empty unless the first init overload or setOaid sets it; it is sent as the oaid
     * parameter and also hashed into the sign parameter.
     */
    private static String oaid = "";
    @NonNull
    private String media = "default_media";
    @NonNull
    private String store = "default_store";
    /**
     * Non-null after the first initUpdater, so later calls do not register a second receiver.
     */
    private BroadcastReceiver updateReceiver;

    private MonetizeManager() {
    }
    public static Uri createDataContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + LevelDataProvider.AUTHORITY_NAME);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean getDefaultLevel() {
        return defaultLevel;
    }

    public static boolean getDefaultSwitcher() {
        return defaultSwitcher;
    }

    /**
     * Creates the single instance lazily, checking again inside the lock so two racing first calls
     * still build only one.
     */
    public static MonetizeManager getInstance() {
        if (instance == null) {
            synchronized (MonetizeManager.class) {
                if (instance == null) {
                    instance = new MonetizeManager();
                }
            }
        }
        return instance;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * This overload sets the OAID and leaves media and store at their defaults; the other overload
     * does the reverse.
     */
    public static void init(Context context, boolean defaultSwitch, boolean defaultLevelConfig, @NonNull String oaid) {
        // Keeping the application context means no Activity is held by the static field.
        MonetizeManager.context = context.getApplicationContext();
        MonetizeManager.defaultSwitcher = defaultSwitch;
        MonetizeManager.defaultLevel = defaultLevelConfig;
        MonetizeManager.oaid = oaid;
        initialized = true;

        // gson must exist before the requests below are sent, because the switch listener parses
        // with it on OkHttp's thread.
        gson = new Gson();

        // MonetizeHttpManager.getInstance returns null until this runs, so it must precede
        // initSwitchData and initLevelData.
        MonetizeHttpManager.init(context);
        // Both requests are asynchronous, so their replies can arrive in either order and after
        // init returns.
        getInstance().initSwitchData();
        getInstance().initLevelData();
        getInstance().initUpdater();
    }

    /**
     * Same sequence as the other overload, but it keeps whatever OAID was already set (empty by
     * default).
     */
    public static void init(Context context, boolean defaultSwitch, boolean defaultLevelConfig, String media, String store) {
        MonetizeManager.context = context.getApplicationContext();
        MonetizeManager.defaultSwitcher = defaultSwitch;
        MonetizeManager.defaultLevel = defaultLevelConfig;

        getInstance().setMedia(media);
        getInstance().setStore(store);
        initialized = true;

        gson = new Gson();

        MonetizeHttpManager.init(context);
        getInstance().initSwitchData();
        getInstance().initLevelData();
        getInstance().initUpdater();
    }

    public static void setOaid(String oaid) {
        MonetizeManager.oaid = oaid;
    }

    /**
     * With no bundle, or no config in it, this returns the default-constructed Level. On any
     * parse error it returns whatever levelConfig holds at that moment.
     */
    public Level getLevelConfig() {
        Level levelConfig = new Level();
        Bundle bundle = context.getApplicationContext().getContentResolver().call(MonetizeManager.createDataContentUri(MonetizeManager.context), LevelDataProvider.METHOD_GET_LEVEL_CONFIG, null, null);
        try {
            String levelConfigString = bundle.getString(LevelDataProvider.KEY_LEVEL_CONFIG,"");
            Level parsed = gson.fromJson(levelConfigString,Level.class);
            if (parsed != null) {
                levelConfig = parsed;
            }
            // ext_data is copied as raw JSON text; if the reply has no strategy.ext_data,
            // JSONObject throws after levelConfig was already replaced, so the parsed Level is
            // returned without ext data.
            String extData = new JSONObject(levelConfigString).getJSONObject("strategy").getJSONObject("ext_data").toString();
            levelConfig.getStrategy().setExtData(extData);

        } catch (Exception e) {
            e.printStackTrace();
        }
         return levelConfig;
    }

    @NonNull
    public String getMedia() {
        return this.media;
    }

    @NonNull
    public String getStore() {
        return this.store;
    }

    /**
     * Asks the provider each time instead of caching; with no provider reply it returns false even
     * if the default switch is true.
     */
    public boolean getSwitchFlag() {
        Bundle bundle = context.getApplicationContext().getContentResolver().call(MonetizeManager.createDataContentUri(MonetizeManager.context), LevelDataProvider.METHOD_GET_SWITCH_FLAG, null, null);
        if (bundle != null) {
            return bundle.getBoolean(LevelDataProvider.KEY_SWITCH_FLAG);
        } else {
            return false;
        }
    }

    /**
     * The reply body is stored as-is without parsing; getLevelConfig parses it later on each read.
     */
    public void initLevelData() {
        MonetizeHttpManager.MonetizeHttpListener levelListener = new MonetizeHttpManager.MonetizeHttpListener() {
            public void onFailure(IOException e) {
                e.printStackTrace();
            }

            public void onResponse(Response response) {
                try {
                    String responseString = response.body().string();
                    // Only a successful reply replaces the stored config.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    MonetizeManager.this.setLevelConfig(responseString);
                    Log.i("LevelMonetization","Get lvl config success. Value: " + responseString);
                } catch (IOException e) {
                    Log.e("LevelMonetization", "Failed to get lvl config." );
                    e.printStackTrace();
                }
            }
        };
        // The URL is built on the calling thread, so its timestamp and sign are fixed at the
        // moment init runs.
        String url = new LevelURLBuilder().generateParams().build();
        MonetizeHttpManager.getInstance().get(url, levelListener);
    }

    public void initSwitchData() {
        MonetizeHttpManager.MonetizeHttpListener switchListener = new MonetizeHttpManager.MonetizeHttpListener() {
            public void onFailure(IOException e) {
                e.printStackTrace();
            }

            // This runs on OkHttp's callback thread and reads gson, so init must have set it
            // before the request was sent. A body that is not a switch response is logged as a
            // failure, as nothing here may throw on that thread.
            public void onResponse(Response response) {
                try {
                    String responseString = response.body().string();
                    Log.i("LevelMonetization",response.request().toString());
                    Log.i("LevelMonetization",responseString);
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // An empty body makes fromJson return null, so getFlag throws a
                    // NullPointerException, which the RuntimeException catch logs as a failure.
                    SwitchResponse switchResponse = gson.fromJson(responseString, SwitchResponse.class);
                    MonetizeManager.this.setSwitchFlag(switchResponse.getFlag());
                    Log.i("LevelMonetization","Get switch flag success. Value:" + switchResponse.getFlag());
                } catch (IOException | RuntimeException e) {
                    Log.e("LevelMonetization","Failed to get switch flag." );
                    e.printStackTrace();
                }
            }
        };
        String url = new SwitcherURLBuilder().generateParams().build();
        MonetizeHttpManager.getInstance().get(url, switchListener);
    }

    public void initUpdater() {
        if (this.updateReceiver == null) {
            this.updateReceiver = new UpdateReceiver();
            // This action string must equal the one in registerAlarmService, or the alarm
            // broadcast reaches no receiver.
            IntentFilter filter = new IntentFilter("monetization_update_action");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 requires an export flag for runtime receivers; not exported still lets
                // the broadcast from this app's own PendingIntent arrive.
                context.registerReceiver(this.updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this.updateReceiver, filter);
            }
        }
        // Runs on every call even when the receiver already exists; re-registering replaces the
        // earlier alarm rather than adding another.
        registerAlarmService();
    }

    public void registerAlarmService() {
      AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent("monetization_update_action");
      // The same action, request code 0 and FLAG_UPDATE_CURRENT yield the same PendingIntent each
      // time, which is why re-registering replaces the alarm instead of stacking one.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. first fire two hours from now and then every
            // two hours, counted in elapsed time including sleep and waking the device.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000L,2 * 60 * 60 * 1000L, pendingIntent);
        }else{
            // Below API 23 only one exact alarm is set here, two hours ahead, with no repeat.
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000L, pendingIntent);
        }
    }

    /**
     * Stores the raw string through METHOD_SET_LEVEL_CONFIG; the bundle the provider returns is
     * ignored.
     */
    public void setLevelConfig(String value) {
        Bundle bundle = new Bundle();
        bundle.putString(LevelDataProvider.KEY_LEVEL_CONFIG, value);
        context.getApplicationContext().getContentResolver().call(MonetizeManager.createDataContentUri(MonetizeManager.context), LevelDataProvider.METHOD_SET_LEVEL_CONFIG, null, bundle);
    }

    public void setMedia(@NonNull String media) {
        this.media = media;
    }

    public void setStore(@NonNull String store) {
        this.store = store;
    }

    /**
     * Writes through the provider; a bundle holding this key always overrides the stored or
     * default value.
     */
    public void setSwitchFlag(boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(LevelDataProvider.KEY_SWITCH_FLAG, flag);
        context.getApplicationContext().getContentResolver().call(MonetizeManager.createDataContentUri(MonetizeManager.context), LevelDataProvider.METHOD_SET_SWITCH_FLAG, null, bundle);
    }
}
