/*
 * Reports whether both calendar read and write permissions are granted to the app; if either is
 * denied, the result is false.
 */
package org.zenlatec.device;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import org.zenlatec.AlexUnityPlayerActivity;

public class CalendarPermissions {
    public static boolean hasCalendarPermission() {
        // Both checks go through the application context of AlexUnityPlayerActivity.instance, so
        // that field must be set before this is called.
        return ContextCompat.checkSelfPermission(AlexUnityPlayerActivity.instance.getApplicationContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AlexUnityPlayerActivity.instance.getApplicationContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }
}
