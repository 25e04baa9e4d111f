package org.zenlatec.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlatec.AlexUnityPlayerActivity;
import org.zenlatec.config.R;
import org.zenlatec.support.NativeAPI;

import calendarstandin.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarReminderTest {

    private static int rows(Uri table) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void grantedCalendarPermissionsAddEachReminderEventOnce() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup();
        NativeAPI.applyCalendarPermissions();
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        NativeAPI.applyCalendarPermissions();
        NativeAPI.applyCalendarPermissions();

        int descriptions = app.getResources().getStringArray(R.array.calendars_description).length;
        assertEquals(1, rows(CalendarContract.Calendars.CONTENT_URI));
        assertEquals(descriptions, rows(CalendarContract.Events.CONTENT_URI));
        assertEquals(descriptions, rows(CalendarContract.Reminders.CONTENT_URI));
    }
}
