/*
 * ContentProvider that keeps the level config JSON and the switch flag in a private
 * SharedPreferences file and is reached only through call() with four method names; the table
 * operations are no-ops. Defaults come from MonetizeManager's static flags and are read when a
 * request arrives, not when the provider is created. MonetizeManager's getters and setters are the
 * only callers shown, and they share the key and method constants declared here.
 */
package com.telnevex.lvlmonetization.utils.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.telnevex.lvlmonetization.MonetizeManager;
import com.telnevex.lvlmonetization.utils.http.model.Level;

public class LevelDataProvider extends ContentProvider {

    /**
     * Appended to the package name by MonetizeManager.createDataContentUri to form the authority.
     */
    public final static String AUTHORITY_NAME = ".LevelDataProvider";
    public final static String ENABLE_SWITCH_BY_DEFAULT = "enable_switch_by_default";
    public static final String KEY_LEVEL_CONFIG = "level_config";
    public final static String KEY_SWITCH_FLAG = "switch_flag";
    public final static String METHOD_GET_LEVEL_CONFIG = "get_level_config";
    public final static String METHOD_GET_SWITCH_FLAG = "get_switch_flag";
    public final static String METHOD_SET_LEVEL_CONFIG = "set_level_config";
    public final static String METHOD_SET_SWITCH_FLAG = "set_switch_flag";

    private SharedPreferences preferences;
    /**
     * Rebuilt on each defaultLevelConfig call, so it never holds a stale default.
     */
    private Level levelConfig;
    private Gson gson;
    private boolean switchFlag;

    /**
     * When no config has been stored yet, this returns the built-in default as JSON
     * instead of an empty string.
     */
    private Bundle getLevelConfigBundle() {
        Bundle bundle = new Bundle();
        try {
            String levelConfigString = preferences.getString(KEY_LEVEL_CONFIG,"");
            // If onCreate failed and preferences is null, the exception is caught and an empty
            // bundle is returned, which MonetizeManager.getLevelConfig turns into a
            // default-constructed Level.
            bundle.putString(KEY_LEVEL_CONFIG,levelConfigString.length() < 1 ? gson.toJson(defaultLevelConfig()): levelConfigString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    private void saveLevelConfig(Bundle bundle) {
        try {
            // A null bundle throws and saves nothing; a bundle missing the key stores null, which
            // SharedPreferences treats as removal, so the next read returns the default config.
            String configString = bundle.getString(KEY_LEVEL_CONFIG);
            SharedPreferences.Editor sharedPrefEditor = preferences.edit();
            sharedPrefEditor.putString(KEY_LEVEL_CONFIG, configString);
            // apply updates the in-memory preferences at once, so the fall-through to
            // getLevelConfigBundle in call() already sees the new value.
            sharedPrefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bundle getSwitchFlagBundle() {
        Bundle bundle = new Bundle();
        try {
            // With nothing stored and the default switch true, this gives true; once a flag is
            // stored, the stored value wins.
            switchFlag = preferences.getBoolean(KEY_SWITCH_FLAG, MonetizeManager.getDefaultSwitcher());
            bundle.putBoolean(KEY_SWITCH_FLAG, preferences.getBoolean(KEY_SWITCH_FLAG, switchFlag));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    private void saveSwitchFlag(Bundle bundle) {
        try {
            // If the bundle lacks the key, the current stored value (or the default) is written
            // back unchanged.
            switchFlag = preferences.getBoolean(KEY_SWITCH_FLAG, MonetizeManager.getDefaultSwitcher());
            boolean savedSwitchFlag = bundle.getBoolean(KEY_SWITCH_FLAG, switchFlag);
            SharedPreferences.Editor sharedPrefEditor = preferences.edit();
            sharedPrefEditor.putBoolean(KEY_SWITCH_FLAG, savedSwitchFlag);
            sharedPrefEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle bundle) {
        // Maps the method name to a code; unknown names stay at -1 and reach the default branch,
        // which returns null.
        int c = -1;
        switch (method) {
            case METHOD_GET_LEVEL_CONFIG:
                c = 3;
                break;
            case METHOD_SET_SWITCH_FLAG:
                c = 0;
                break;
            case METHOD_SET_LEVEL_CONFIG:
                c = 2;
                break;
            case METHOD_GET_SWITCH_FLAG:
                c = 1;
                break;
        }
        switch (c) {
            case 0:
                saveSwitchFlag(bundle);
                return null;
            case 1:
                return getSwitchFlagBundle();
            case 2:
                saveLevelConfig(bundle);
                // after saving, the stored config is returned
            case 3:
                return getLevelConfigBundle();
            default:
                return null;
        }
    }

    /**
     * Table operations are not supported; all data moves through call().
     */
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    public boolean onCreate() {
        try {
            this.preferences = getContext().getSharedPreferences("sp_level_data_provider", Context.MODE_PRIVATE);
            gson = new Gson();
            // The provider is created before MonetizeManager.init, so this normally reads with a
            // false default; the get and save paths read again with the current default.
            switchFlag = this.preferences.getBoolean(KEY_SWITCH_FLAG, MonetizeManager.getDefaultSwitcher());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LevelMonetization", "Create LevelDataProvider Failed");
        }
        return false;
    }

    /**
     * Built when asked, since the provider is created before MonetizeManager.init sets the default.
     */
    private Level defaultLevelConfig() {
            levelConfig = new Level();
            // Default true gives level0 and level1 on with privacyalert off; false gives the
            // reverse.
            if (MonetizeManager.getDefaultLevel()) {
                levelConfig.setLevel0(true);
                levelConfig.setLevel1(true);
                levelConfig.setPrivacyalert(false);

            } else {
                levelConfig.setLevel0(false);
                levelConfig.setLevel1(false);
                levelConfig.setPrivacyalert(true);
            }
            return levelConfig;
    }

    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
