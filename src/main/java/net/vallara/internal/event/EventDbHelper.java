/*
 * Keeps a SQLite cache of custom events, one row per event with an autoincrement id, target URL,
 * JSON body and insert time. insertEvent stores rows, and getEvents reads the newest ones for
 * retry. deleteEvent removes one row, and trimCache drops the oldest rows beyond a configurable
 * limit. The read methods log and swallow errors and return their defaults. The insert and delete
 * methods retry opening the writable database every 10 ms until it opens. A debug table is created
 * only for debuggable apps; every other method here uses only the main table.
 */
package net.vallara.internal.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adserver.model.EventDao;
import net.vallara.etl.AcbLog;

public class EventDbHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade does nothing, so raising this version alone leaves existing tables as they are.
     */
    private static final String DB_NAME = "AcbEvent.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "TABLE_APEVENTS";
    private static final String COLUMN_EVENT_ID = "EVENT_ID";
    private static final String COLUMN_URL = "URL";
    private static final String COLUMN_EVENT_JSON = "EVENT_JSON";
    private static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    private static final String KEY_NEED_REUPLOAD = "COLUMN_NEED_TO_REUPLOAD";

    private static final String DEBUG_TABLE_NAME = "TABLE_EVENTS_LOG_DEBUG";
    /**
     * Caps how many rows one getEvents call returns, independent of cacheLimit.
     */
    private static final int MAX_QUERY_LIMIT = 60;

    private final Context context;
    /**
     * The number of rows trimCache keeps. It is 20 unless setCacheLimit changes it.
     */
    private int cacheLimit = 20;

    public EventDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * IF NOT EXISTS turns a repeated call into a no-op, so both onCreate branches can call it.
     */
    private void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_" + COLUMN_EVENT_ID + "_index ON " + TABLE_NAME + "(" + COLUMN_EVENT_ID + ");");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The debuggable flag at that moment
        // decides whether the debug table exists, and a later change of the flag neither adds nor
        // drops it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_URL + " TEXT, " + COLUMN_EVENT_JSON + " TEXT, " + COLUMN_TIMESTAMP + " LONG, " + KEY_NEED_REUPLOAD + "INTEGER DEFAULT 0,  CONSTRAINT " + COLUMN_EVENT_ID + "_unique UNIQUE (" + COLUMN_EVENT_ID + "))");
        createIndex(db);
        if (isDebuggable(context)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DEBUG_TABLE_NAME + " (" + COLUMN_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_URL + " TEXT, " + COLUMN_EVENT_JSON + " TEXT, " + COLUMN_TIMESTAMP + " LONG, " + KEY_NEED_REUPLOAD + "INTEGER DEFAULT 0,  CONSTRAINT "
                    + COLUMN_EVENT_ID + "_unique UNIQUE (" + COLUMN_EVENT_ID + "))");
            createIndex(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts the rows, then, if the count exceeds cacheLimit, deletes every row not among the
     * cacheLimit newest by timestamp. For example, with 25 rows and a limit of 20, the subquery
     * sorts newest first, skips 20 and selects the remaining 5 oldest ids for deletion. If the
     * count query fails, count stays 0 and nothing is deleted.
     */
    public void trimCache() {
        String query = "SELECT COUNT(" + COLUMN_EVENT_ID + ") FROM " + TABLE_NAME;
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, null);
            // COUNT yields a single row, and the loop just keeps its value.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            AcbLog.error("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        if (count > cacheLimit) {
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(TABLE_NAME);
            sql.append(" WHERE ").append(COLUMN_EVENT_ID).append(" IN ")
                    .append("(SELECT ").append(COLUMN_EVENT_ID).append(" FROM ")
                    .append(TABLE_NAME)
                    .append(" ORDER BY ").append(COLUMN_TIMESTAMP).append(" desc")
                    .append(" LIMIT ( +" + count + ") OFFSET " + cacheLimit + " )")
                    .append(" ");
            try {
                getWritableDatabase().execSQL(sql.toString());
            } catch (Exception e) {
                AcbLog.error("EventDBHelper.ignore:" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 both for an empty table and for a failed query, since errors are only logged.
     */
    public int getEventCount() {
        String query = "SELECT COUNT(" + COLUMN_EVENT_ID + ") FROM " + TABLE_NAME;

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getReadableDatabase().rawQuery(query, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            AcbLog.error("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return count;
    }

    /**
     * Returns at most 60 events, newest first, each with its id, JSON and timestamp; the URL
     * column is not read. On a query error it returns the rows read before the failure, possibly
     * none.
     */
    public List<EventDao> getEvents() {

        String query = "SELECT " + COLUMN_EVENT_ID + "," + COLUMN_EVENT_JSON + "," + COLUMN_TIMESTAMP + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TIMESTAMP + " desc LIMIT " + MAX_QUERY_LIMIT;

        List<EventDao> customEventDaos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, null);
            while (cursor.moveToNext()) {
                EventDao customEventDao = new EventDao(cursor.getInt(cursor.getColumnIndex(COLUMN_EVENT_ID)), cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_JSON)), cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP)));
                customEventDaos.add(customEventDao);
            }
        } catch (Exception e) {
            AcbLog.error("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return customEventDaos;
    }

    /**
     * Takes effect at the next trimCache. A limit of 0 makes trimCache delete every row whenever
     * the table is not empty.
     */
    public void setCacheLimit(int limit) {
        cacheLimit = limit;
    }

    /**
     * Stores the event with the current time, which is the ordering key for getEvents and
     * trimCache. The open-and-begin loop repeats, sleeping 10 ms after each SQLException, so the
     * call does not return until the database opens; an interrupt is printed and the loop goes on.
     * An insert error is logged, and the transaction is still marked successful with no row added.
     */
    public void insertEvent(String url, String eventJson) {
        SQLiteDatabase database = null;
        try {
            while (true) {
                try {
                    database = getWritableDatabase();
                    database.beginTransaction();
                    break;
                } catch (SQLException e) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            SQLiteStatement statement = database.compileStatement("INSERT INTO " + TABLE_NAME + "(" + COLUMN_URL + "," + COLUMN_EVENT_JSON + "," + COLUMN_TIMESTAMP + ") VALUES (?,?,?)");
            try {
                statement.bindString(1, url);
                statement.bindString(2, eventJson);
                statement.bindLong(3, System.currentTimeMillis());
                statement.executeInsert();
                statement.clearBindings();
            } catch (Exception e) {
                AcbLog.error("insertEvent err:" + e.getMessage() + " json:" + eventJson);
            } finally {
                if (statement != null) statement.close();
            }

            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits when setTransactionSuccessful ran and rolls back otherwise.
            // It runs only if a database was obtained.
            if (database != null) database.endTransaction();
        }
    }

    /**
     * Removes the row whose id matches the dao. A null dao is ignored, and an id with no matching
     * row deletes nothing. Errors after the transaction begins are logged, and the transaction
     * rolls back.
     */
    public void deleteEvent(EventDao customEventDao) {
        if (customEventDao == null) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            while (true) {
                try {
                    database = getWritableDatabase();
                    database.beginTransaction();
                    break;
                } catch (SQLException e) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            database.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_EVENT_ID + "=" + customEventDao.getColumn_event_id());
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AcbLog.error("EventDBHelper.ignore:" + e);
        } finally {
            if (database != null) database.endTransaction();
        }
    }

    /**
     * Empties the main table in one transaction and leaves any debug table untouched.
     */
    public void deleteAllEvents() {
        SQLiteDatabase database = null;
        try {
            while (true) {
                try {
                    database = getWritableDatabase();
                    database.beginTransaction();
                    break;
                } catch (SQLException ex) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            database.execSQL("DELETE FROM " + TABLE_NAME);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AcbLog.error("EventDBHelper.ignore:" + e);
        } finally {
            if (database != null) database.endTransaction();
        }
    }

    /**
     * True when the application info carries the debuggable flag, which onCreate uses to decide
     * whether to create the debug table.
     */
    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
