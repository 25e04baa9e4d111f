package com.telnevex.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telnevex.framework.events.IrgUniqueUserID;

/**
 * Starts the framework libraries for the application and holds its context for them.
 */
public class IrgFrameworkManager {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
        IrgUniqueUserID.getInstance().init(application);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A string from the application's manifest meta-data, or defaultValue when it is not set.
     * The framework's server addresses are read this way.
     */
    public static String getMetaData(Context context, String name, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String value = metaData == null ? null : metaData.getString(name);
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
