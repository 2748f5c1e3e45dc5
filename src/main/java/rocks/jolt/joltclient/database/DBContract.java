/*
 * Names the SQLite tables and columns that hold alarms and songs, and holds the SQL that creates
 * them. Database runs the two CREATE statements when the file is first made, queries with the two
 * column arrays, and reads or writes each value by these column names.
 */
package rocks.jolt.joltclient.database;

/**
 * A class defining the database contract
 */

public class DBContract {
    /**
     * Both tables use "_id" as the key column. For alarms it is the id that the "_id=" delete and
     * update clauses match.
     */
    public static final String ALARM_TABLE = "alarms";
    public static final String COLUMN_ALARM_ID = "_id";
    public static final String COLUMN_ALARM_ACTIVE = "alarm_active";
    public static final String COLUMN_ALARM_TIME = "alarm_time";
    public static final String COLUMN_ALARM_DAYS = "alarm_days";
    public static final String COLUMN_ALARM_TONE = "alarm_tone";
    public static final String COLUMN_ALARM_SNOOZE_DURATION = "alarm_snooze_duration";

    /**
     * The key is autoincrement, so new rows get ids from 1 upward, and ids of deleted rows are not
     * reused. The active flag is stored as an INTEGER read back as 1 or 0. Days are kept as TEXT.
     */
    public static final String CREATE_ALARM_TABLE = "CREATE TABLE IF NOT EXISTS " + ALARM_TABLE + " ( "
            + COLUMN_ALARM_ID + " INTEGER primary key autoincrement, "
            + COLUMN_ALARM_ACTIVE + " INTEGER NOT NULL, "
            + COLUMN_ALARM_TIME + " TEXT NOT NULL, "
            + COLUMN_ALARM_DAYS + " TEXT NOT NULL, "
            + COLUMN_ALARM_TONE + " TEXT NOT NULL, "
            + COLUMN_ALARM_SNOOZE_DURATION + " INTEGER NOT NULL"
            + ")";

    /**
     * Projection used by every alarm query; rows are read back by column name, so the order here
     * does not matter.
     */
    public static final String[] ALARM_TABLE_COLUMNS = new String[]{
            DBContract.COLUMN_ALARM_ID,
            DBContract.COLUMN_ALARM_ACTIVE,
            DBContract.COLUMN_ALARM_TIME,
            DBContract.COLUMN_ALARM_DAYS,
            DBContract.COLUMN_ALARM_TONE,
            DBContract.COLUMN_ALARM_SNOOZE_DURATION
    };

    public static final String SONGS_TABLE = "songs";
    public static final String COLUMN_SONGS_ID = "_id";
    public static final String COLUMN_SONGS_TITLE = "title";
    public static final String COLUMN_SONGS_ARTIST = "artist";
    public static final String COLUMN_SONGS_DESCRIPTION = "description";
    public static final String COLUMN_SONGS_IMAGE_URL = "image_url";
    public static final String COLUMN_SONGS_FILENAME = "filename";
    public static final String COLUMN_SONGS_PLAY_DATE = "play_date";
    public static final String COLUMN_SONGS_CREATED_AT = "created_at";
    public static final String COLUMN_SONGS_UPDATED_AT = "updated_at";
    public static final String COLUMN_SONGS_SONG_URL = "song_url";

    /**
     * An INTEGER PRIMARY KEY with no value given at insert makes SQLite assign the row id itself.
     * Every other column is NOT NULL, so an insert with a null field fails.
     */
    public static final String CREATE_SONGS_TABLE = "CREATE TABLE IF NOT EXISTS " + SONGS_TABLE + " ( "
            + COLUMN_SONGS_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_SONGS_TITLE + " TEXT NOT NULL, "
            + COLUMN_SONGS_ARTIST + " TEXT NOT NULL, "
            + COLUMN_SONGS_SONG_URL + " TEXT NOT NULL, "
            + COLUMN_SONGS_DESCRIPTION + " TEXT NOT NULL, "
            + COLUMN_SONGS_IMAGE_URL + " TEXT NOT NULL, "
            + COLUMN_SONGS_FILENAME + " TEXT NOT NULL, "
            + COLUMN_SONGS_PLAY_DATE + " TEXT NOT NULL, "
            + COLUMN_SONGS_CREATED_AT + " TEXT NOT NULL, "
            + COLUMN_SONGS_UPDATED_AT + " TEXT NOT NULL"
            + ")";

    public static final String[] SONGS_TABLE_COLUMNS = new String[]{
            COLUMN_SONGS_ID,
            COLUMN_SONGS_TITLE,
            COLUMN_SONGS_ARTIST,
            COLUMN_SONGS_SONG_URL,
            COLUMN_SONGS_DESCRIPTION,
            COLUMN_SONGS_IMAGE_URL,
            COLUMN_SONGS_FILENAME,
            COLUMN_SONGS_PLAY_DATE,
            COLUMN_SONGS_CREATED_AT,
            COLUMN_SONGS_UPDATED_AT
    };

    /**
     * Package-private: only Database reads these. Raising the version makes Database.onUpgrade
     * drop and rebuild both tables, which deletes every stored alarm and song.
     */
    static final String DATABASE_NAME = "DB";
    static final int DATABASE_VERSION = 13;
}
