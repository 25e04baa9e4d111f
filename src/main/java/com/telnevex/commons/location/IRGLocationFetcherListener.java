/*
 * Receives the result of one location fetch: the fix or a failure status.
 */
package com.telnevex.commons.location;

import android.location.Location;

public interface IRGLocationFetcherListener {
    void onLocationSuccess(Location location);

    void onLocationFailed(String status);
}
