package net.vallara.etl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls a method of a content provider, so the work runs in the provider's (main) process.
 */
public class ProcessBridge {

    /** The provider's reply, or null when the call failed. */
    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            AcbLog.error("ProcessBridge", "call " + method + " failed: " + e);
            return null;
        }
    }
}
