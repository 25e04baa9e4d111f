package net.vallara.goldeneye.config;

import android.content.Context;

/**
 * Settings of one named config that ships with the app.
 */
public class ConfigSettings {

    private ConfigSettings() {
    }

    public static ConfigSettings create(Context context, String name) {
        return new ConfigSettings();
    }
}
