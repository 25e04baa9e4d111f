/*
 * Writes recurring reminder events into the device calendar through the calendar content provider.
 * Both public entry points first get a calendar id from getOrCreateCalendarId, which reuses the
 * first calendar row found, or inserts a local account calendar as a sync adapter and queries
 * again. Before each event is inserted, deleteEventsByTitle removes events with the same title, so
 * repeated calls replace events instead of stacking them. Each new event then gets an alert
 * reminder row keyed to its id. addCalendarEvents also checks a remote switch and a stored
 * boolean, and sets that boolean only after every event and reminder was inserted.
 */
package org.zenlatec.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.vallara.common.framework.storage.AcbCounterStore;

import org.zenlatec.AlexApplication;
import org.zenlatec.config.R;

public class CalendarReminder {
    private static final String TAG = "CalendarReminderUtils";
    /**
     * Content URIs for the calendars, events and reminders tables of the system calendar provider.
     */
    private static String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static String EVENTS_URI = "content://com.android.calendar/events";
    private static String REMINDERS_URI = "content://com.android.calendar/reminders";

    /**
     * Identify the local calendar account created by insertCalendarAccount; ACCOUNT_NAME is also
     * written as the owner account.
     */
    private static String CALENDAR_NAME = "idiom_cyzyl";
    private static String ACCOUNT_NAME = "service@mail.example";
    private static String ACCOUNT_TYPE = "com.android.idiom_cyzyl";

    /**
     * Set to true only after addCalendarEvents has inserted every event and reminder; while it is
     * true, that method returns early.
     */
    public static final String ALREADY_ADDED_KEY = "pref_already_add_calendar_event";

    /**
     * Shared store used here only to read and write ALREADY_ADDED_KEY.
     */
    private static AcbCounterStore prefs = AcbCounterStore.getInstance();

    // Add account
    private static long insertCalendarAccount(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        // The calendar shows the app's label as its display name.
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, getAppLabel());
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider accepts new calendar rows only from a sync adapter, so the URI marks the
        // caller as one for this account name and type.
        Uri calendarUri = Uri.parse(CALENDARS_URI);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the new row id, or -1 when the provider rejects the insert.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    // Seconds from the given time until the next midnight
    private static Integer getSecondsToTomorrow(Date date) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        // The day is added before the time fields are zeroed, so month and year ends roll over:
        // the 31st at 22:30 becomes the 1st of the next month at 00:00.
        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        Date mDate = mCalendar.getTime();
        // Example: from 22:30:00.000 the next midnight is 1.5 hours away, so diff is 5400 seconds.
        long diff = (mDate.getTime() - date.getTime()) / 1000;

        return (int) diff;
    }

    public static void addDailySignEvent() {
        Resources res = AlexApplication.getInstance().getResources();
        // The title comes from the calendar_sign_tip template, with the app label as its format
        // argument.
        String tmplt = res.getString(R.string.calendar_sign_tip);
        String title = String.format(tmplt, getAppLabel());
        String message = "";
        long UTC_START_MS = System.currentTimeMillis();
        // (now + 8h) % 24h is the time elapsed since midnight at UTC+8. Subtracting it gives
        // today's midnight at UTC+8, and adding 20h gives 20:00 at UTC+8. Example: at 03:00 UTC it
        // is 11:00 at UTC+8, so 11h is taken off (16:00 UTC the day before), and adding 20h gives
        // 12:00 UTC, which is 20:00 at UTC+8.
        UTC_START_MS = UTC_START_MS - ( (UTC_START_MS + 8 * 3600 * 1000) % (24 * 3600 * 1000)) + 20 * 3600 * 1000;
        // dayBefore 0 puts the reminder exactly at the event start.
        insertEvent(AlexApplication.getInstance().getApplicationContext(), title, message, UTC_START_MS, 0);
    }

    // Delete events based on title
    public static void deleteEventsByTitle(Context context, String title) {
        if (context == null)
            return;

        Uri eventQuery = Uri.parse(EVENTS_URI);
        // Queries every event in every calendar, with no selection, and the loop below filters by
        // title.
        Cursor cursor = context.getContentResolver().query(eventQuery, null, null, null, null);

        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String eventTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    // Deletes only exact title matches; a null or empty title deletes nothing.
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // If delete returns -1, the scan stops early; the finally block still
                        // closes the cursor.
                        if (rows == -1) {
                            // If the deletion fails, exit directly
                            return;
                        }
                    }

                    cursor.moveToNext();
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void insertEvent(Context context, String title,
                                    String message, long UTC_START_MS, int dayBefore) {
        if (context == null)
            return ;

        //Get calendar account ID, you need to add an account before adding a calendar event
        int mCalId = getOrCreateCalendarId(context);
        if (mCalId < 0)
            return ;

        //Delete events with the same title
        deleteEventsByTitle(context, title);

        //Add calendar events
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(UTC_START_MS);
        long start = mCalendar.getTime().getTime();
        // The event lasts one hour from its start.
        mCalendar.setTimeInMillis(UTC_START_MS + 3600 * 1000);
        long end = mCalendar.getTime().getTime();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, message);
        // Insert event to which account
        event.put(CalendarContract.Events.CALENDAR_ID, mCalId);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        // Insert the label used for alarm
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // Fixed to Asia/Shanghai, which matches the UTC+8 offset that addDailySignEvent uses to
        // compute the start time.
        String timeZone = "Asia/Shanghai";
        event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

        // The event repeats every day for 30 occurrences.
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=30");

        // Insert event
        Uri newEvent = context.getContentResolver().insert(Uri.parse(EVENTS_URI), event);
        // A null URI means the insert failed, so no reminder row is added.
        if (newEvent == null) {
            // If the insertion fails, exit directly
            return;
        }

        // The reminder fires dayBefore days ahead of the start time
        ContentValues values = new ContentValues();
        // The reminder is tied to the new event's id and fires dayBefore × 1440 minutes early, for
        // example 1440 minutes when dayBefore is 1.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        values.put(CalendarContract.Reminders.MINUTES, dayBefore * 24 * 60);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values);
    }

    /**
     * Tries the lookup first and creates the account calendar only when no calendar exists. After
     * an insert it queries again, so the id returned is whichever row comes first, and -1 is
     * returned when both steps fail.
     */
    private static int getOrCreateCalendarId(Context context) {
        int resultId = queryCalendarId(context);
        if(resultId >= 0)
            return resultId;
        else {
            long res = insertCalendarAccount(context);
            if(res >= 0)
                return queryCalendarId(context);
            else
                return -1;
        }
    }

    private static String getAppLabel() {
        Context context = AlexApplication.getInstance().getApplicationContext();
        return context.getApplicationInfo()
                .loadLabel(context.getPackageManager())
                .toString();
    }

    // Query if there is an account
    private static int queryCalendarId(Context context) {
        // Lists all calendars with no account filter.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(CALENDARS_URI), null, null, null, null);
        if (userCursor == null) {
            if (userCursor != null)
                userCursor.close();
            return -1;
        }
        try {
            int count = userCursor.getCount();
            if (count > 0) { // Existing account, take the id of the first account to return
                Log.d(TAG, "Existing account, take the id of the first account to return");
                userCursor.moveToFirst();
                // Returns the _ID of the first row, as an int.
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {    // No account
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }

    /**
     * The guards run in this order: a null context, the already-added flag, the remote switch, and
     * then the calendar id. Any of them can end the call before anything is written.
     */
    public static void addCalendarEvents(Context context) {
        if (context == null)
            return;

        if (prefs.getBoolean(ALREADY_ADDED_KEY, false))
            return;

        if (!RemoteConfig.isCalendarReminderEnabled())
            return;

        int accountId = getOrCreateCalendarId(context);
        if (accountId < 0) {
            Log.d(TAG, "Failed to get account ID returned directly, failed to add calendar event");
            return ;
        }

        // RemoteConfig returns a new mutable list on each call, so adding fallback hours changes
        // only this local copy; if the list is empty, it falls back to 11 and 19.
        final List<Integer> defaultReminderHours = RemoteConfig.getDefaultReminderHours();
        if (defaultReminderHours.size() <= 0) {
            defaultReminderHours.add(11);
            defaultReminderHours.add(19);
        }

        long startTime;
        {
            // The start time of the first event is set to the first reminder point, the second event starts the next day
            Date mDate = new Date(System.currentTimeMillis());
            // The first event starts at the next midnight, plus the first reminder hour, plus 45
            // minutes and 60 seconds. Example: at 22:30 with hour 11, this is now + (5400 + 39600
            // + 2700 + 60) s, which is 11:46:00 the next day.
            final long reminderTime = System.currentTimeMillis() + 1000 * (3600 * defaultReminderHours.get(0) + 60*45 + 60 +
                    getSecondsToTomorrow(mDate));
            startTime = reminderTime;
        }
        long endTime = startTime + 3600 * 1000;

        //Add calendar events
        Calendar calendar = Calendar.getInstance();
        // RRULE runs until the configured number of days from today
        calendar.add(Calendar.DATE, RemoteConfig.getCalendarReminderDays() + 1);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added, and month and day are padded to two digits
        // to form yyyyMMdd.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Joins the hours with commas, for example [11, 19] becomes "11,19".
        final StringBuilder mStrBuilder = new StringBuilder();
        for (int i = 0; i < defaultReminderHours.size(); ++i) {
            final Integer value = defaultReminderHours.get(i);
            mStrBuilder.append(value);
            if (i != defaultReminderHours.size() - 1) {
                mStrBuilder.append(",");
            }
        }

        try {
            Log.d(TAG, "Start inserting calendar events");
            final Resources resources = AlexApplication.getInstance().getApplicationContext().getResources();
            String[] descs = resources.getStringArray(R.array.calendars_description);
            for (int i = 0; i < descs.length; i ++) {
                // The rule repeats every 7 days at each listed hour, at minute 45, until the
                // computed date, for example
                // FREQ=DAILY;INTERVAL=7;BYHOUR=11,19;BYMINUTE=45;UNTIL=yyyyMMddT000000Z.
                String rrule = "FREQ=DAILY;INTERVAL=" + 7 +
                        ";BYHOUR=" + mStrBuilder.toString() +
                        ";BYMINUTE=45"
                        + ";UNTIL="
                        + year
                        + ((month >= 10) ? month : ("0" + month))
                        + ((day >= 10) ? day : ("0" + day))
                        + "T000000Z";
                // Each description string becomes its own event, with the app label filled in and
                // used as the title.
                String description = String.format(descs[i], getAppLabel());
                ContentValues event = new ContentValues();
                // Event i is shifted i days later than the first one, so the descriptions fall on
                // consecutive days within each 7-day cycle.
                event.put(CalendarContract.Events.DTSTART, startTime + i * 24 * 60 * 60 * 1000);
                event.put(CalendarContract.Events.DTEND, endTime + i * 24 * 60 * 60 * 1000);
                event.put(CalendarContract.Events.TITLE, description);
                event.put(CalendarContract.Events.DESCRIPTION, String.format(description, getAppLabel()));
                event.put(CalendarContract.Events.CALENDAR_ID, accountId);
                event.put(CalendarContract.Events.EVENT_LOCATION,
                        String.format(AlexApplication.getInstance().getApplicationContext().getResources().getString(R.string.calendars_event_location), getAppLabel()));
                event.put(CalendarContract.Events.RRULE, rrule);
                Log.d(TAG, "rule: " + rrule);

                //Delete events with the same title
                deleteEventsByTitle(context, description);

                // These events use the device's default time zone, unlike insertEvent.
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                // Insert event
                final Uri eventUri = context.getContentResolver().insert(Uri.parse(EVENTS_URI), event);
                final long eventId = ContentUris.parseId(eventUri);
                // Returning here, like the other early returns in this loop, leaves
                // ALREADY_ADDED_KEY unset, so a later call tries the whole sequence again.
                if (eventId == 0) {
                    Log.d(TAG, "Failed to insert calendar event");
                    return;
                }

                // Remind at the start time of the event
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                // Zero minutes means the alert fires at the event start.
                values.put(CalendarContract.Reminders.MINUTES, 0);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                Uri newReminder = context.getContentResolver().insert(Uri.parse(REMINDERS_URI), values);
                if (newReminder == null || ContentUris.parseId(newReminder) == 0) {
                    Log.d(TAG,"Failed to insert reminder");
                    return ;
                }
            }
        } catch (Exception e) {
            // Any exception also leaves the flag unset, and the events inserted so far stay in the
            // calendar.
            e.printStackTrace();
            Log.d(TAG, "android insert failed");
            return;
        }

        prefs.putBoolean(ALREADY_ADDED_KEY, true);
        Log.d(TAG, "Insert calendar event ends");
    }
}
