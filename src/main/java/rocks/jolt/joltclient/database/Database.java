/*
 * Gives the app one shared SQLite connection through static methods, and turns Alarm and Song
 * objects into table rows and back. Callers run init(Context) first, then any static call;
 * getDatabase opens the writable database once and reuses it until deactivate closes it and clears
 * both static fields. Writes go through ContentValues built by the two set*ContentValues helpers.
 * Reads pass a cursor to getAlarmFromCursor or build a Song column by column, then always close
 * the cursor before returning.
 */
package rocks.jolt.joltclient.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.Song;

public class Database extends SQLiteOpenHelper {
    private static final String LOG_TAG = "Database";

    /**
     * Both fields are shared by every caller in the process. database stays null until the first
     * getDatabase call.
     */
    static Database instance = null;
    static SQLiteDatabase database = null;

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new Database(ctx);
        }
    }

    /**
     * Precondition: init must have run, because the first call dereferences instance to open the
     * writable connection.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    /**
     * Clearing both fields means the next init builds a new helper and the next getDatabase opens
     * a new connection.
     */
    public static void deactivate() {
        Log.d(LOG_TAG, "deactivate()");
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        instance = null;
    }

    /**
     * Create an entry of alarm in database
     *
     * @param alarm, defines the alarm
     * @return the number of the inserted row
     */
    public static long createAlarm(Alarm alarm) {
        // SQLiteDatabase.insert gives the new row id, or -1 if the insert fails, for example when
        // a NOT NULL column receives null.
        return getDatabase().insert(DBContract.ALARM_TABLE, null, setAlarmContentValues(alarm));
    }

    /**
     * @param alarm, defines the alarm
     * @return the number of updated rows
     */
    public static int updateAlarm(Alarm alarm) {
        // The id is appended as an int literal to the where clause, so only the row with that
        // exact _id changes. The result is 0 when no row has that id.
        return getDatabase().update(DBContract.ALARM_TABLE, setAlarmContentValues(alarm), DBContract.COLUMN_ALARM_ID + "=" + alarm.getId(), null);
    }

    /**
     * @param song contains song metadata
     * @return the number of the inserted row
     */
    public static long insertSong(Song song) {
        Log.d(LOG_TAG, "insertSong");
        return getDatabase().insert(DBContract.SONGS_TABLE, null, setSongContentValues(song));
    }

    /**
     * Because _id is left out, SQLite assigns the row id on insert.
     */
    private static ContentValues setSongContentValues(Song song) {
        ContentValues cv = new ContentValues();
        // The song id is not set here; the database assigns it
        cv.put(DBContract.COLUMN_SONGS_ARTIST, song.getArtist());
        cv.put(DBContract.COLUMN_SONGS_TITLE, song.getTitle());
        cv.put(DBContract.COLUMN_SONGS_SONG_URL, song.getSongUrl());
        cv.put(DBContract.COLUMN_SONGS_DESCRIPTION, song.getDescription());
        cv.put(DBContract.COLUMN_SONGS_IMAGE_URL, song.getImageUrl());
        cv.put(DBContract.COLUMN_SONGS_FILENAME, song.getFilename());
        cv.put(DBContract.COLUMN_SONGS_PLAY_DATE, song.getPlayDate());
        cv.put(DBContract.COLUMN_SONGS_CREATED_AT, song.getCreatedAt());
        cv.put(DBContract.COLUMN_SONGS_UPDATED_AT, song.getUpdatedAt());
        return cv;
    }

    /**
     * Delete an entry from database according to the alarm
     *
     * @param alarm the alarm to delete
     * @return the number of deleted rows
     */
    public static int deleteEntry(Alarm alarm) {
        Log.d(LOG_TAG, "deleteEntry(alarm)");
        // Delegates to the id overload, so deleting by object and deleting by id behave the same.
        return deleteEntry(alarm.getId());
    }

    /**
     * Delete an entry from database according to the alarm id
     *
     * @param id the id of the alarm to delete
     * @return the number of deleted rows
     */
    public static int deleteEntry(int id) {
        Log.d(LOG_TAG, "deleteEntry(id)");
        return getDatabase().delete(DBContract.ALARM_TABLE, DBContract.COLUMN_ALARM_ID + "=" + id, null);
    }

    /**
     * Deletes all the rows from the songs table
     * @return the number of deleted rows
     */
    public static int deleteAllSongs() {
        // The where clause "1" matches every row and still makes delete return how many rows it
        // removed.
        return getDatabase().delete(DBContract.SONGS_TABLE, "1", null);
    }

    Database(Context context) {
        // Passes the contract's name and version; the version change is what triggers onUpgrade.
        super(context, DBContract.DATABASE_NAME, null, DBContract.DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new. IF NOT EXISTS keeps the statements harmless if
        // a table is already there.
        db.execSQL(DBContract.CREATE_ALARM_TABLE);
        db.execSQL(DBContract.CREATE_SONGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "onUpgrade(db, oldVersion, newVersion)");
        // An upgrade keeps no data: both tables are dropped and rebuilt empty whatever the old
        // version was.
        db.execSQL("DROP TABLE IF EXISTS " + DBContract.ALARM_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBContract.SONGS_TABLE);
        onCreate(db);
    }

    /**
     * Get the first song stored, ordered by the first column
     *
     * @return the song, or null if there is none
     */
    public static Song getActiveSong() {
        // The last argument is orderBy, and "1" sorts by the first projected column, _id. So
        // moveToFirst lands on the song with the lowest id. For ids 4 and 9, song 4 is returned.
        final Cursor c = getDatabase().query(
                DBContract.SONGS_TABLE,
                DBContract.SONGS_TABLE_COLUMNS,
                null,
                null,
                null,
                null,
                "1");

        Song song;
        if (c.moveToFirst()) {
            song = new Song();
            // The integer key is stored on Song as a String, so 4 becomes "4".
            song.setId(Integer.toString(c.getInt(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_ID))));
            song.setTitle(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_TITLE)));
            song.setArtist(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_ARTIST)));
            song.setSongUrl(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_SONG_URL)));
            song.setDescription(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_DESCRIPTION)));
            song.setImageUrl(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_IMAGE_URL)));
            song.setFilename(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_FILENAME)));
            song.setPlayDate(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_PLAY_DATE)));
            song.setCreatedAt(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_CREATED_AT)));
            song.setUpdatedAt(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_SONGS_UPDATED_AT)));
            Log.d(LOG_TAG, "getActiveSong() " + song);
        } else {
            song = null;
        }
        c.close();
        return song;
    }

    /**
     * Return the alarm with the given id
     *
     * @return the alarm, or null if there is none
     */
    public static Alarm getAlarmById(int id) {
        // The id is passed as a bound argument. A missing id leaves the cursor empty, so null is
        // returned.
        final Cursor c = getDatabase().query(DBContract.ALARM_TABLE, DBContract.ALARM_TABLE_COLUMNS, DBContract.COLUMN_ALARM_ID + " = ? ", new String[]{Integer.toString(id)}, null, null, null);
        Alarm alarm = null;

        if (c.moveToFirst()) {
            alarm = getAlarmFromCursor(c);
        }
        c.close();
        return alarm;
    }

    /**
     * Returns the first alarm matching the time, if any
     *
     * @param time to filter alarms by
     * @return alarms matched
     */
    public static List<Alarm> getAlarmsByTime(String time) {
        // Time is matched as an exact string, and only the first matching row is added, so the
        // list always has size 0 or 1.
        final Cursor c = getDatabase().query(DBContract.ALARM_TABLE, DBContract.ALARM_TABLE_COLUMNS, DBContract.COLUMN_ALARM_TIME + " = ?", new String[]{time}, null, null, null);
        List<Alarm> alarms = new ArrayList<>();

        if (c.moveToFirst()) {
            alarms.add(getAlarmFromCursor(c));
        }
        c.close();
        return alarms;
    }


    /**
     * Reads whatever row the cursor is on; callers must position it first. Only a stored 1 becomes
     * active; 0 or any other number becomes inactive.
     */
    private static Alarm getAlarmFromCursor(Cursor c) {
            Alarm alarm = new Alarm();
            alarm.setId(c.getInt(c.getColumnIndexOrThrow(DBContract.COLUMN_ALARM_ID)));
            alarm.setAlarmActive(c.getInt(c.getColumnIndexOrThrow(DBContract.COLUMN_ALARM_ACTIVE)) == 1);
            alarm.setAlarmTime(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_ALARM_TIME)));
            alarm.setDays(c.getString(c.getColumnIndex(DBContract.COLUMN_ALARM_DAYS)));
            alarm.setAlarmTonePath(c.getString(c.getColumnIndexOrThrow(DBContract.COLUMN_ALARM_TONE)));
            alarm.setSnoozeDuration(c.getInt(c.getColumnIndexOrThrow(DBContract.COLUMN_ALARM_SNOOZE_DURATION)));
            return alarm;
    }

    /**
     * Return all alarms
     *
     * @return all alarms
     */
    public static List<Alarm> getAllAlarms() {
        final Cursor c = getDatabase().query(DBContract.ALARM_TABLE, DBContract.ALARM_TABLE_COLUMNS, null, null, null, null, null);
        List<Alarm> alarms = new ArrayList<>();

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                alarms.add(getAlarmFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();

        return alarms;
    }

    /**
     * Set ContentValues from an alarm
     *
     * @param alarm the alarm to read from
     * @return the content values of the alarm
     */
    private static ContentValues setAlarmContentValues(Alarm alarm) {
        ContentValues cv = new ContentValues();
        // The alarm id is not set here
        Log.d(LOG_TAG, "Saving Days: " + alarm.getDays().toString());
        // The boolean goes into the INTEGER column as 1 or 0, matching the == 1 test when the
        // alarm is read back.
        cv.put(DBContract.COLUMN_ALARM_ACTIVE, alarm.isAlarmActive());
        cv.put(DBContract.COLUMN_ALARM_TIME, alarm.getAlarmTime());
        // The days are stored as the text from getDays().toString(), and that same text is handed
        // to setDays when the alarm is read back.
        cv.put(DBContract.COLUMN_ALARM_DAYS, alarm.getDays().toString());
        cv.put(DBContract.COLUMN_ALARM_TONE, alarm.getAlarmTonePath());
        cv.put(DBContract.COLUMN_ALARM_SNOOZE_DURATION, alarm.getSnoozeDuration());
        return cv;
    }
}
