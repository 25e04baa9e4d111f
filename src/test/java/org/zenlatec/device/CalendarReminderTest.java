/*
 * Checks that NativeAPI.applyCalendarPermissions adds reminder events only once both calendar
 * permissions are granted, and only once across repeated calls. Each test registers
 * CalendarProvider under the calendar authority and sets up the activity before making the call.
 * The second test shows that events go into the calendar row that actually exists, with no
 * assumption that its id is 1.
 */
package org.zenlatec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import net.vallara.common.framework.storage.AcbCounterStore;

import org.junit.Before;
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

    /**
     * Counts every row of one table; the provider ignores projection and selection, so the count
     * is the table's size, and try-with-resources closes the cursor.
     */
    private static int rows(Uri table) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The store outlives each test's application, so each test starts with no events added. */
    @Before
    public void noEventsAddedYet() {
        AcbCounterStore.getInstance().putBoolean(CalendarReminder.ALREADY_ADDED_KEY, false);
    }

    @Test
    public void grantedCalendarPermissionsAddEachReminderEventOnce() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup();
        // First call without the permissions; the zero count below shows it adds nothing then.
        NativeAPI.applyCalendarPermissions();
        assertEquals(0, rows(CalendarContract.Events.CONTENT_URI));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Called twice: the counts below equal the number of descriptions, not twice it, so the
        // second call adds nothing.
        NativeAPI.applyCalendarPermissions();
        NativeAPI.applyCalendarPermissions();

        // One event and one reminder are expected for each string in the calendars_description
        // array.
        int descriptions = app.getResources().getStringArray(R.array.calendars_description).length;
        // The provider starts with empty tables, so the single calendar row must have been
        // inserted by the call.
        assertEquals(1, rows(CalendarContract.Calendars.CONTENT_URI));
        assertEquals(descriptions, rows(CalendarContract.Events.CONTENT_URI));
        assertEquals(descriptions, rows(CalendarContract.Reminders.CONTENT_URI));
    }

    @Test
    public void eventsGoIntoTheCalendarTheDeviceHasWhenItsIdIsNotOne() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.buildActivity(AlexUnityPlayerActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The provider gives each insert the table's last _id plus one, so these rows get ids 1
        // and 2; deleting id 1 leaves only calendar 2.
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, new ContentValues());
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, new ContentValues());
        resolver.delete(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, 1), null, null);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        NativeAPI.applyCalendarPermissions();

        try (Cursor events = resolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertTrue(events.getCount() > 0);
            while (events.moveToNext()) {
                // Every event must name calendar 2, the only one left.
                assertEquals(2, events.getLong(events.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
            }
        }
    }
}
