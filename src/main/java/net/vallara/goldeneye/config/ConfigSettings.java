package net.vallara.goldeneye.config;

import android.content.Context;

/**
 * Settings of one named config that ships with the app.
 */
public class ConfigSettings {

    private final String name;

    private ConfigSettings(String name) {
        this.name = name;
    }

    public static ConfigSettings create(Context context, String name) {
        return new ConfigSettings(name);
    }

    public String getName() {
        return name;
    }
}
