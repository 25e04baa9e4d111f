/*
 * A content provider whose call() takes three method names and runs, in its own process, a
 * custom-event upload, a cached-event upload or the recording of a failed APK install. The query,
 * insert, update, delete and getType methods do nothing.
 */
package net.vallara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ad.adcaffe.download.InstallRetryReceiver;

import net.vallara.common.adcaffe.AdcaffeInitializer;
import net.vallara.internal.event.EventRequestManager;

/**
 * The ad core's provider: other processes of the app reach work that must run in the main
 * process through its call() (see ProcessBridge).
 */
public class AcbAdsProvider extends ContentProvider {

    public static Uri getProviderUri(Context context) {
        // The authority is the package name plus ".AcbAdsProvider", and callers in other processes
        // build this same Uri to reach call().
        return Uri.parse("content://" + context.getPackageName() + ".AcbAdsProvider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("METHOD_LOG_CUSTOM_EVENT".equals(method)) {
            EventRequestManager.getInstance().uploadCustomEvent(arg);
        } else if ("METHOD_LOG_CACHED_EVENT".equals(method)) {
            EventRequestManager.getInstance().uploadCachedEventsOnMainProcess();
        } else if ("METHOD_RECORD_START_INSTALL_ACTIVITY_FAILED".equals(method) && extras != null) {
            InstallRetryReceiver receiver = AdcaffeInitializer.getInstallRetryReceiver();
            if (receiver != null) {
                receiver.addFailedApk(extras.getString("KEY_APK_PATH"));
            }
        }
        // Every branch returns null, so callers get no result or confirmation back.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
