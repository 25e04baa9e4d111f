/*
 * Compile-time build constants: a debug switch that is off, package identifiers, build channel and
 * product flavor, version code and name, and product and channel labels.
 */
package org.zenlatec.config;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "org.zenlatec.unityext";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "org.zenlatec.unityext";
    public static final String BUILD_CHANNEL = "release";
    public static final String PRODUCT_FLAVOR = "longanToutiao";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final String PRODUCT_ID = "longan";
    public static final String CHANNEL_NAME = "Toutiao";
}
