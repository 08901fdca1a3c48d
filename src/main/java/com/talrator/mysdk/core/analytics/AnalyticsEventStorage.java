/*
 * Keeps analytics events in the SQLite file mysdk_analytics.db inside the given directory, one row
 * per event id, with a sent flag and a notified flag on each row. open must be called before
 * anything else: it creates the file and schema when the file is missing, otherwise opens the
 * existing file, and then compiles the four reusable statements used by add, setSent, setNotified
 * and onSessionStarted. Queries turn rows back into AnalyticsEvent objects. At session start, rows
 * without a session are given the new session and a shifted time, and consumed rows from earlier
 * sessions are deleted. Every method logs and swallows its own exceptions, so a failing read
 * returns an empty or partial list and a failing write changes nothing further.
 */
package com.talrator.mysdk.core.analytics;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsEventStorage {

    // Diagnostic logger TAG
    private static final String TAG = "mysdk_SQLITE";
    // Database table
    private static final String DBINFO_TABLE = "dbinfo";

    // Database table field
    private static final String DBINFO_VERSION = "version";

    /**
     * Holds the creation time in whole seconds (milliseconds divided by 1000), written once by
     * create.
     */
    private static final String DBINFO_CREATED = "created";

    // Database table
    private static final String EVENT_TABLE = "event";
    // Database table fields
    private static final String EVENT_ID = "event_id";

    /**
     * Event time; rewritten by onSessionStarted for rows that had no session when stored.
     */
    private static final String EVENT_OCCURRED = "occurred";

    /**
     * An empty string marks an event stored before any session; deleteConsumedEvents never removes
     * such rows.
     */
    private static final String EVENT_SESSION_ID = "session_id";

    private static final String EVENT_ACTOR = "actor";

    private static final String EVENT_NAME = "name";

    private static final String EVENT_VALUES = "values_json";

    private static final String EVENT_TYPE = "type";

    /**
     * Inserted as 0 and set to 1 by setSent. A row is deleted only once both this and notified are
     * 1 and it belongs to an earlier session.
     */
    private static final String EVENT_SENT = "sent";

    private static final String EVENT_NOTIFIED = "notified";
    // Database version
    private static final int VERSION = 100;
    // Diagnostic logger
    private static final Logger logger = Logger.getLogger(AnalyticsEventStorage.class);

    // Database instance
    private SQLiteDatabase mDatabase = null;
    // Database file path
    private final String mPath;
    // Database error handler
    private final DatabaseErrorHandler mDatabaseErrorHandler;

    // Database statements (those are for elements inside table "event")
    private SQLiteStatement mInsertEventStatement = null;

    /**
     * Compiled by createStatements; null before open and after close, so methods using it fail
     * into their catch blocks until the database is opened again.
     */
    private SQLiteStatement mUpdateEventSentFlagStatement = null;

    private SQLiteStatement mUpdateEventNotifiedFlagStatement = null;

    /**
     * Rewrites session id and occurred for every row whose session id is empty.
     */
    private SQLiteStatement mUpdateEventSessionIdStatement = null;


    /**
     * Only builds the file path and corruption handler; no database is opened until open. The
     * handler is given to SQLite only when create opens the file, not when open opens an existing
     * one.
     */
    public AnalyticsEventStorage(@NonNull String path) {
        mPath = path + "/mysdk_analytics.db";
        mDatabaseErrorHandler = new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                logger.e(TAG, "onCorruption() - IN");
                // Recreate, with the statements compiled for the new database
                delete();
                create();
                createStatements();
            }
        };
    }

    /**
     * Returns 0 when dbinfo is empty, lacks the column, or cannot be read; the creation time is
     * only logged.
     */
    public int getVersion() {
        int version = 0;
        int created = 0;
        try {
            // Reads only the first dbinfo row, which is the one create inserts.
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DBINFO_TABLE, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(DBINFO_VERSION);
                if (columnIndex != -1) {
                    version = cursor.getInt(columnIndex);
                }
                columnIndex = cursor.getColumnIndex(DBINFO_CREATED);
                if (columnIndex != -1) {
                    created = cursor.getInt(columnIndex);
                }
            }
            cursor.close();
        } catch (Exception e) {
            logger.e(TAG, "getVersion() Exception : " + e.getMessage());
        }
        logger.i(TAG, "getVersion() version=" + version + " created=" + created);
        return version;
    }

    /**
     * Bind positions follow the column order of the compiled INSERT. Both flags start at 0. An id
     * already in the table violates the primary key, so execute throws, the error is logged and
     * the earlier row stays unchanged.
     */
    public void add(@NonNull AnalyticsEvent event) {
        try {
            mInsertEventStatement.clearBindings();
            mInsertEventStatement.bindString(1, event.getID().toString());
            mInsertEventStatement.bindLong(2, event.getOccurred());
            // A missing session id is stored as an empty string, which is exactly what the
            // session-start UPDATE and deleteConsumedEvents look for.
            mInsertEventStatement.bindString(3, event.getSessionId() == null ? "" : event.getSessionId());
            mInsertEventStatement.bindString(4, event.getActor());
            mInsertEventStatement.bindString(5, event.getName());
            mInsertEventStatement.bindString(6, event.valuesToJsonString());
            mInsertEventStatement.bindString(7, event.getType());
            mInsertEventStatement.bindLong(8, 0);
            mInsertEventStatement.bindLong(9, 0);
            mInsertEventStatement.execute();
        } catch (Exception e) {
            logger.e(TAG, "add() Exception : " + e.getMessage());
        }
    }

    /**
     * Walks every row of the cursor but leaves closing it to the caller. Columns missing from the
     * result are skipped, leaving that field at its default. The sent and notified flags are not
     * copied into the event. An exception midway returns the events read so far.
     */
    @NonNull
    private List<AnalyticsEvent> getResultFromCursor(Cursor cursor) {
        final List<AnalyticsEvent> events = new ArrayList<>();
        try {
            // The count check is needed because the do-while reads the current row before testing
            // moveToNext; an empty cursor would otherwise fail on the first read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    AnalyticsEvent event = new AnalyticsEvent();
                    int columnIndex = cursor.getColumnIndex(EVENT_ID);
                    if (columnIndex != -1) {
                        event.setID(cursor.getString(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex(EVENT_OCCURRED);
                    if (columnIndex != -1) {
                        event.setOccurred(cursor.getLong(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex(EVENT_SESSION_ID);
                    if (columnIndex != -1) {
                        event.setSessionId(cursor.getString(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex(EVENT_ACTOR);
                    if (columnIndex != -1) {
                        event.setActor(cursor.getString(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex(EVENT_NAME);
                    if (columnIndex != -1) {
                        event.setName(cursor.getString(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex(EVENT_TYPE);
                    if (columnIndex != -1) {
                        event.setType(cursor.getString(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex(EVENT_VALUES);
                    if (columnIndex != -1) {
                        event.setValuesFromJsonString(cursor.getString(columnIndex));
                    }
                    events.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logger.e(TAG, "getResultFromCursor() Exception : " + e.getMessage());
        }
        return events;
    }

    @NonNull
    public List<AnalyticsEvent> getAllEvents(int limit) {
        List<AnalyticsEvent> events = new ArrayList<>();
        try {
            // A limit of 0 or less means no limit; a limit of 5 appends " LIMIT 5". No ORDER BY is
            // given, so which rows come back is up to SQLite.
            String sql = "SELECT * FROM " + EVENT_TABLE + (limit > 0 ? " LIMIT " + limit : "");
            Cursor cursor = mDatabase.rawQuery(sql, null);
            events = getResultFromCursor(cursor);
            cursor.close();
        } catch (Exception e) {
            logger.e(TAG, "getAllEvents() Exception : " + e.getMessage());
        }
        return events;
    }

    @NonNull
    public List<AnalyticsEvent> getNotSentByName(String[] names) {
        List<AnalyticsEvent> events = new ArrayList<>();
        try {
            // Adds one placeholder per name, bound in array order, and a row matches any of the
            // names. An empty array gives the same rows as getNotSent, and a null array ends in
            // the catch with an empty list.
            String sql = "SELECT * FROM " + EVENT_TABLE + " WHERE " + EVENT_SENT + "=0";
            if (names.length > 0) {
                // For names {"a","b"} the query ends in "AND name IN (?,?)", and the array
                // supplies the two values as selection arguments.
                sql += " AND " + EVENT_NAME + " IN (" + TextUtils.join(",", Collections.nCopies(names.length, "?")) + ")";
            }
            Cursor cursor = mDatabase.rawQuery(sql, names);
            events = getResultFromCursor(cursor);
            cursor.close();
        } catch (Exception e) {
            logger.e(TAG, "getNotSentByName() Exception : " + e.getMessage());
        }
        return events;
    }

    @NonNull
    public List<AnalyticsEvent> getNotSent() {
        List<AnalyticsEvent> events = new ArrayList<>();
        try {
            // Matches every row with sent=0, whatever its session or notified flag.
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + EVENT_TABLE + " WHERE " + EVENT_SENT + "=0", null);
            events = getResultFromCursor(cursor);
            cursor.close();
        } catch (Exception e) {
            logger.e(TAG, "getNotSent() Exception : " + e.getMessage());
        }
        return events;
    }

    @NonNull
    public List<AnalyticsEvent> getNotNotified() {
        List<AnalyticsEvent> events = new ArrayList<>();
        try {
            // Matches every row with notified=0, including events that are already sent.
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + EVENT_TABLE + " WHERE " + EVENT_NOTIFIED + "=0", null);
            events = getResultFromCursor(cursor);
            cursor.close();
        } catch (Exception e) {
            logger.e(TAG, "getNotNotified() Exception : " + e.getMessage());
        }
        return events;
    }

    /**
     * Runs one UPDATE per event, matched by event id; an id not in the table changes no row. Both
     * parameters are rebound on each pass. An exception stops the loop, but updates already made
     * stay.
     */
    public void setSent(@NonNull List<AnalyticsEvent> events) {
        try {
            if (events.size() > 0) {
                for (AnalyticsEvent event : events) {
                    mUpdateEventSentFlagStatement.bindLong(1, 1);
                    mUpdateEventSentFlagStatement.bindString(2, event.getID().toString());
                    mUpdateEventSentFlagStatement.execute();
                }
            }
        } catch (Exception e) {
            logger.e(TAG, "setSent() Exception : " + e.getMessage());
        }
    }

    public void setNotified(@NonNull List<AnalyticsEvent> events) {
        try {
            if (events.size() > 0) {
                for (AnalyticsEvent event : events) {
                    mUpdateEventNotifiedFlagStatement.bindLong(1, 1);
                    mUpdateEventNotifiedFlagStatement.bindString(2, event.getID().toString());
                    mUpdateEventNotifiedFlagStatement.execute();
                }
            }
        } catch (Exception e) {
            logger.e(TAG, "setNotified() Exception : " + e.getMessage());
        }
    }

    /**
     * The UPDATE runs before the delete, so rows just claimed carry the current session id and are
     * protected by the skip argument. If the UPDATE throws, the delete is skipped for this
     * session.
     */
    public void onSessionStarted(String sessionId, long startTime, long deviceTime) {
        try {
            mUpdateEventSessionIdStatement.bindString(1, sessionId);
            mUpdateEventSessionIdStatement.bindLong(2, startTime);
            mUpdateEventSessionIdStatement.bindLong(3, deviceTime);
            mUpdateEventSessionIdStatement.execute();

            deleteConsumedEvents(sessionId);
        } catch (Exception e) {
            logger.e(TAG, "onSessionStarted() Exception : " + e.getMessage());
        }
    }

    // Delete all event records from the previous sessions that are sent and notified
    private void deleteConsumedEvents(String skipSessionId) {
        try {
            // Example: when session s2 starts, an s1 row with sent=1 and notified=1 is removed,
            // while an s1 row that is notified but unsent is kept, as are all s2 rows and rows
            // with an empty session id.
            String where = EVENT_SENT + "=? AND " + EVENT_NOTIFIED + "=? AND " + EVENT_SESSION_ID + "!=? AND " + EVENT_SESSION_ID + "!=\"\"";
            String[] whereArgs = {"1", "1", skipSessionId};
            mDatabase.delete(EVENT_TABLE, where, whereArgs);
        } catch (Exception e) {
            logger.e(TAG, "deleteConsumedEvents() Exception : " + e.getMessage());
        }
    }

    /**
     * Needs an open mDatabase. If create failed and close nulled it, the first compileStatement
     * throws, the error is logged and the remaining statements stay null.
     */
    private void createStatements() {
        try {
            mInsertEventStatement = mDatabase.compileStatement("INSERT INTO " + EVENT_TABLE
                    + " ("
                    + EVENT_ID + ", "
                    + EVENT_OCCURRED + ", "
                    + EVENT_SESSION_ID + ", "
                    + EVENT_ACTOR + ", "
                    + EVENT_NAME + ", "
                    + EVENT_VALUES + ", "
                    + EVENT_TYPE + ", "
                    + EVENT_SENT + ", "
                    + EVENT_NOTIFIED
                    + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

            mUpdateEventSentFlagStatement = mDatabase.compileStatement("UPDATE " + EVENT_TABLE + " SET " + EVENT_SENT + "=? WHERE " + EVENT_ID + "=?");

            mUpdateEventNotifiedFlagStatement = mDatabase.compileStatement("UPDATE " + EVENT_TABLE + " SET " + EVENT_NOTIFIED + "=? WHERE " + EVENT_ID + "=?");

            // New occurred = startTime + (occurred - deviceTime). With startTime 1,000,000,
            // deviceTime 1,000,500 and occurred 999,900, the row gets 1,000,000 - 600 = 999,400.
            // It keeps its distance before session start but is measured from startTime.
            mUpdateEventSessionIdStatement = mDatabase.compileStatement("UPDATE " + EVENT_TABLE
                    + " SET "
                    + EVENT_SESSION_ID + "=?, "
                    + EVENT_OCCURRED + " = ? + (" + EVENT_OCCURRED + " - ?) "
                    + "WHERE "
                    + EVENT_SESSION_ID + "=\"\"");
        } catch (Exception e) {
            logger.e(TAG, "createStatements() Exception : " + e.getMessage());
        }
    }

    /**
     * Creates dbinfo, fills its single row, then creates the event table. Any failure closes the
     * database and leaves mDatabase null, so the statements compiled next also fail.
     */
    private void create() {
        try {
            mDatabase = SQLiteDatabase.openOrCreateDatabase(mPath, null, mDatabaseErrorHandler);
            // Create table "dbinfo"
            mDatabase.execSQL("CREATE TABLE " + DBINFO_TABLE + " (" + DBINFO_VERSION + " INTEGER, " + DBINFO_CREATED + " INTEGER)");
            // Insert initial data into "dbinfo" : version and created date
            mDatabase.execSQL("INSERT INTO " + DBINFO_TABLE + " (" + DBINFO_VERSION + ", " + DBINFO_CREATED + ") VALUES(" + VERSION + ", " + System.currentTimeMillis() / 1000L + ")");
            // Create database tables
            mDatabase.execSQL("CREATE TABLE " + EVENT_TABLE
                    + " ("
                    + EVENT_ID + " TEXT PRIMARY KEY, "
                    + EVENT_OCCURRED + " INTEGER, "
                    + EVENT_SESSION_ID + " TEXT, "
                    + EVENT_ACTOR + " TEXT, "
                    + EVENT_NAME + " TEXT, "
                    + EVENT_VALUES + " TEXT, "
                    + EVENT_TYPE + " TEXT, "
                    + EVENT_SENT + " INTEGER, "
                    + EVENT_NOTIFIED + " INTEGER "
                    + ")");
        } catch (Exception e) {
            logger.e(TAG, "create() Exception : " + e.getMessage());
            close();
        }
    }

    /**
     * The file's existence decides between building a new schema and opening the existing file
     * read-write. An existing file is opened as-is, without checking its tables or version.
     */
    public void open() {
        try {
            // Verify if file exists
            File dbf = new File(mPath);
            if (!dbf.exists()) {
                // Create database
                logger.w(TAG, "open() Warning! database file does not exist. Try to create new one ...");
                create();
            } else {
                mDatabase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // Runs after either branch, because the statements are tied to the database object
            // that was just opened.
            createStatements();
        } catch (Exception e) {
            logger.e(TAG, "open() Exception : " + e.getMessage());
        }
    }

    /**
     * Closes statements before the database, in separate try blocks so that a failing statement
     * close still lets the database close. All references are then nulled so that open, or the
     * corruption handler, can rebuild them.
     */
    public void close() {
        try {
            if (mInsertEventStatement != null) {
                mInsertEventStatement.close();
            }
            if (mUpdateEventSentFlagStatement != null) {
                mUpdateEventSentFlagStatement.close();
            }

            if (mUpdateEventNotifiedFlagStatement != null) {
                mUpdateEventNotifiedFlagStatement.close();
            }
            if (mUpdateEventSessionIdStatement != null) {
                mUpdateEventSessionIdStatement.close();
            }
        } catch (Exception e) {
            logger.e(TAG, "close() Can't close statement : " + e.getMessage());
        }
        try {
            if (mDatabase != null) {
                mDatabase.close();
            }
        } catch (Exception e) {
            logger.e(TAG, "close() Can't close database : " + e.getMessage());
        }
        mDatabase = null;
        mInsertEventStatement = null;
        mUpdateEventSentFlagStatement = null;
        mUpdateEventNotifiedFlagStatement = null;
        mUpdateEventSessionIdStatement = null;
    }

    private void delete() {
        try {
            // Closing first releases the open handle before the file and its companion files are
            // removed.
            close();
            File dbf = new File(mPath);
            SQLiteDatabase.deleteDatabase(dbf);
        } catch (Exception e) {
            logger.e(TAG, "open() Can't delete database : " + e.getMessage());
        }
    }

}
