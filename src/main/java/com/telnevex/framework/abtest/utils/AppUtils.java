package com.telnevex.framework.abtest.utils;

import com.telnevex.framework.IrgFrameworkManager;

import org.zenlatec.ad.basilevent.utils.DeviceIdentifiers;

public class AppUtils {
    /** The app's installation UUID, created once and kept. */
    public static String getUUID() {
        return DeviceIdentifiers.getStaticUuid(IrgFrameworkManager.getContext());
    }
}
