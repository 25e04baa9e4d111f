/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have. It keeps the calendars, events and reminders tables as rows in memory and serves
 * what org.zenlatec.device.CalendarReminder asks of it: a query of a whole table (every row with
 * every column), an insert into a table (the row gets the next _id of its table and the answer is
 * the row's URI) and a delete of one row by its URI (an event's reminders go with it). It prints
 * each row it inserts or deletes. The start registers it.
 */
package calendarstandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CalendarProvider extends ContentProvider {
    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        tables.put("calendars", new TreeMap<>());
        tables.put("events", new TreeMap<>());
        tables.put("reminders", new TreeMap<>());
        return true;
    }

    private TreeMap<Long, ContentValues> table(Uri uri) {
        TreeMap<Long, ContentValues> rows = uri.getPathSegments().isEmpty() ? null
                : tables.get(uri.getPathSegments().get(0));
        if (rows == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TreeMap<Long, ContentValues> rows = table(uri);
        Set<String> others = new TreeSet<>();
        for (ContentValues row : rows.values()) {
            others.addAll(row.keySet());
        }
        others.remove(CalendarContract.Events._ID);
        List<String> columns = new ArrayList<>();
        columns.add(CalendarContract.Events._ID);
        columns.addAll(others);
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows.values()) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(columns.get(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TreeMap<Long, ContentValues> rows = table(uri);
        long id = rows.isEmpty() ? 1 : rows.lastKey() + 1;
        ContentValues row = new ContentValues(values);
        row.put(CalendarContract.Events._ID, id);
        rows.put(id, row);
        print("inserted", uri, row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TreeMap<Long, ContentValues> rows = table(uri);
        long id = ContentUris.parseId(uri);
        ContentValues row = rows.remove(id);
        if (row == null) {
            return 0;
        }
        print("deleted", uri, row);
        if (rows == tables.get("events")) {
            Iterator<ContentValues> reminders = tables.get("reminders").values().iterator();
            while (reminders.hasNext()) {
                ContentValues reminder = reminders.next();
                if (Long.valueOf(id).equals(reminder.getAsLong(CalendarContract.Reminders.EVENT_ID))) {
                    reminders.remove();
                    print("deleted", CalendarContract.Reminders.CONTENT_URI, reminder);
                }
            }
        }
        return 1;
    }

    private static void print(String what, Uri uri, ContentValues row) {
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : row.keySet()) {
            sorted.put(key, row.get(key));
        }
        System.out.println("calendar provider: " + what + " " + uri.getPathSegments().get(0) + " " + sorted);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not served by this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
