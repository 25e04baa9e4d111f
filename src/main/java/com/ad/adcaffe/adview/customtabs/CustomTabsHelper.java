package com.ad.adcaffe.adview.customtabs;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class CustomTabsHelper {
    /** The package of the browser that serves Custom Tabs, or null when there is none. */
    public static String getPackageName(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
