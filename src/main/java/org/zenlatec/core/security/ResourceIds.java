/*
 * Holds a fixed integer id for the app_name string resource, in a class that cannot be
 * instantiated.
 */
package org.zenlatec.core.security;

public final class ResourceIds {
    private ResourceIds() {}

    public static final class StringIds {
        public static final int app_name = 2131623966;

        private StringIds() {
        }
    }
}
