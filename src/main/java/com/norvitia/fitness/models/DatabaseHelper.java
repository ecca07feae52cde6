/*
 * Stores and reads fitness tracks in one SQLite database held by a single shared helper instance.
 * A recording starts with createTrackDBRow, which inserts a placeholder details row and keeps its
 * id in tripID. insertIntoDBCurrentLocation then tags each GPS point with that id, and
 * getLatestPoints and getNewLatLng read back the points added since a given offset. saveTrackData
 * finally overwrites the placeholder with the finished totals, while
 * clearUnfinishedTrackFromDatabase instead discards the track and resets tripID to -1. The other
 * methods read finished tracks, their points and the latest user weight and age, or delete tracks,
 * always joining location rows to details rows through trip_id.
 */
package com.norvitia.fitness.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The framework calls onCreate for a new database file and onUpgrade when the stored schema
 * version is below DB_VERSION; both run lazily on the first getWritableDatabase call, not in the
 * constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, so each new version needs a
     * matching step there as well as in onCreate.
     */
    private static final int DB_VERSION = 2;
    public static final String DATABASE_NAME = "db.db";

    /**
     * Location rows point back to their details row through the trip_id column, not through a
     * declared foreign key, so deletes must clear both tables themselves.
     */
    private static final String TABLE_LOCATIONS = "location_array";
    private static final String ACTIVITY_DETAILS_TABLE = "activity_details_table";
    private static final String TABLE_USER = "user_data";

    private static final String KEY_ACTIVITY_ID = "_id";
    private static final String KEY_ACTIVITY_AVERAGE_SPEED = "average_speed";
    private static final String KEY_ACTIVITY_DISTANCE = "Distance";
    private static final String KEY_ACTIVITY_ELAPSED_TIME_STR = "elapsed_time_str";
    private static final String KEY_ACTIVITY_MAX_SPEED = "max_speed";
    private static final String KEY_ACTIVITY_START_DATE_STR = "date";
    private static final String KEY_ACTIVITY_MAX_ALTITUDE = "max_altitude";
    private static final String KEY_ACTIVITY_MIN_ALTITUDE = "min_altitude";
    private static final String KEY_ACTIVITY_FINISH_TIME_STR = "finish_time_str";
    private static final String KEY_ACTIVITY_FINAL_ALTITUDE = "final_alt";
    private static final String KEY_ACTIVITY_INITIAL_ALTITUDE = "initial_alt";
    private static final String KEY_ACTIVITY_CALORIE_COUNT = "calorie_count";
    private static final String KEY_ACTIVITY_NOTE_TEXT = "note_text";
    private static final String KEY_ACTIVITY_START_TIMESTAMP = "start_timestamp";
    private static final String KEY_ACTIVITY_ELAPSED_SECONDS = "elapsed_seconds";
    private static final String KEY_ACTIVITY_FINISH_TIMESTAMP = "finish_timestamp";
    private static final String KEY_ACTIVITY_STEP_COUNT = "step_count";


    private static final String KEY_LOCATIONS_ID = "_id";
    private static final String KEY_LOCATIONS_TRACK_ID = "trip_id";
    private static final String KEY_LOCATIONS_LAT = "lat";
    private static final String KEY_LOCATIONS_LNG = "lng";
    private static final String KEY_LOCATIONS_ALTITUDE = "alt";
    private static final String KEY_LOCATIONS_SPEED = "speed";
    private static final String KEY_LOCATIONS_TIMESTAMP = "timestamp";
    private static final String KEY_LOCATIONS_IS_UN_PAUSED = "is_un_paused";

    private static final String KEY_USER_ID = "_id";
    private static final String KEY_USER_WEIGHT = "weight";
    private static final String KEY_USER_AGE = "age";


    /**
     * Holds the one helper created by getInstance; tripID and the cached weight and age live on
     * it, so every caller shares them.
     */
    private static DatabaseHelper sInstance;
    /**
     * Reassigned to a new ContentValues at the start of createTrackDBRow and saveTrackData, so
     * nothing carries over from an earlier call.
     */
    private ContentValues contentValues;

    /**
     * Cached by getUserWeight and getUsersAge; each call overwrites them before returning.
     */
    private double weight;
    private int age;

    /**
     * Id of the track being recorded, or -1 when none has been created or the last one was
     * cleared. insertIntoDBCurrentLocation, saveTrackData, getLatestPoints and getNewLatLng all
     * act on this value.
     */
    public long tripID = -1;

    /**
     * Projection used by getTrack; it lists only details-table columns, so every column that
     * method reads must be present here.
     */
    private static final String[] ALL_KEYS = new String[]{
            KEY_ACTIVITY_ID,
            KEY_ACTIVITY_AVERAGE_SPEED,
            KEY_ACTIVITY_DISTANCE,
            KEY_ACTIVITY_ELAPSED_TIME_STR,
            KEY_ACTIVITY_MAX_SPEED,
            KEY_ACTIVITY_START_DATE_STR,
            KEY_ACTIVITY_MAX_ALTITUDE,
            KEY_ACTIVITY_MIN_ALTITUDE,
            KEY_ACTIVITY_FINISH_TIME_STR,
            KEY_ACTIVITY_FINAL_ALTITUDE,
            KEY_ACTIVITY_INITIAL_ALTITUDE,
            KEY_ACTIVITY_CALORIE_COUNT,
            KEY_ACTIVITY_NOTE_TEXT,
            KEY_ACTIVITY_START_TIMESTAMP,
            KEY_ACTIVITY_ELAPSED_SECONDS,
            KEY_ACTIVITY_FINISH_TIMESTAMP,
            KEY_ACTIVITY_STEP_COUNT
    };


    /**
     * Private so that instances come only from getInstance.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads making the first call cannot each build their own helper and end
     * up with different tripID values.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Runs only when no database file exists. It already creates step_count, so new installs never
     * need upgrade_1_to_2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Several columns declared INTEGER later receive text or decimal values; SQLite's type
        // affinity keeps those values instead of rejecting them.
        String CREATE_TABLE_DETAILS = "CREATE TABLE " + ACTIVITY_DETAILS_TABLE + "("
                + KEY_ACTIVITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ACTIVITY_AVERAGE_SPEED + " INTEGER, "
                + KEY_ACTIVITY_DISTANCE + " INTEGER, "
                + KEY_ACTIVITY_ELAPSED_TIME_STR + " INTEGER, "
                + KEY_ACTIVITY_MAX_SPEED + " INTEGER, "
                + KEY_ACTIVITY_START_DATE_STR + " INTEGER, "
                + KEY_ACTIVITY_MAX_ALTITUDE + " INTEGER, "
                + KEY_ACTIVITY_MIN_ALTITUDE + " INTEGER, "
                + KEY_ACTIVITY_FINISH_TIME_STR + " TEXT, "
                + KEY_ACTIVITY_FINAL_ALTITUDE + " INTEGER, "
                + KEY_ACTIVITY_INITIAL_ALTITUDE + " INTEGER, "
                + KEY_ACTIVITY_CALORIE_COUNT + " INTEGER, "
                + KEY_ACTIVITY_NOTE_TEXT + " TEXT, "
                + KEY_ACTIVITY_START_TIMESTAMP + " INTEGER, "
                + KEY_ACTIVITY_ELAPSED_SECONDS + " INTEGER, "
                + KEY_ACTIVITY_FINISH_TIMESTAMP + " INTEGER, "
                + KEY_ACTIVITY_STEP_COUNT + " INTEGER "
                + ");";

        db.execSQL(CREATE_TABLE_DETAILS);


        // SELECT * on this table returns columns in this order: _id 0, lat 1, lng 2, alt 3, speed
        // 4, timestamp 5, trip_id 6, is_un_paused 7. getTrackLatLng, getTrackLocations and
        // getNewLatLng read by those positions, so reordering these lines breaks them.
        String CREATE_TABLE_LOCATIONS = "CREATE TABLE " + TABLE_LOCATIONS + "("
                + KEY_LOCATIONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_LOCATIONS_LAT + " REAL, "
                + KEY_LOCATIONS_LNG + " REAL, "
                + KEY_LOCATIONS_ALTITUDE + " INTEGER, "
                + KEY_LOCATIONS_SPEED + " REAL, "
                + KEY_LOCATIONS_TIMESTAMP + " INTEGER, "
                + KEY_LOCATIONS_TRACK_ID + " INTEGER, "
                + KEY_LOCATIONS_IS_UN_PAUSED + " INTEGER" + ");";

        db.execSQL(CREATE_TABLE_LOCATIONS);


        // Rows are only ever appended; readers take the one with the highest _id as the current
        // user data.
        String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_USER + "("
                + KEY_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_USER_WEIGHT + " REAL, "
                + KEY_USER_AGE + " INTEGER " + ");";

        db.execSQL(CREATE_TABLE_USER);

    }

    /**
     * Checks oldVersion stepwise, so an install at version 1 gets the step_count column while one
     * already at 2 runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            upgrade_1_to_2(db);
        }
    }

    /**
     * Must run before any location is inserted, because those rows take their trip_id from the
     * tripID it sets. Returns false when the insert fails, which leaves tripID at -1.
     */
    boolean createTrackDBRow(long startTimestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        contentValues = new ContentValues();

        // Keeps both a readable date string in the device's default locale and the raw
        // milliseconds; getListOfTracks filters on the raw value only.
        Date currentDateTime = new Date(startTimestamp);
        DateFormat df = DateFormat.getDateTimeInstance();
        String stringDateTime = df.format(currentDateTime);

        contentValues.put(KEY_ACTIVITY_START_DATE_STR, stringDateTime);
        contentValues.put(KEY_ACTIVITY_START_TIMESTAMP, startTimestamp);
        // Zeros and single-space strings fill the row so it exists while recording; saveTrackData
        // replaces them when the activity ends.
        contentValues.put(KEY_ACTIVITY_AVERAGE_SPEED, 0);
        contentValues.put(KEY_ACTIVITY_DISTANCE, 0);
        contentValues.put(KEY_ACTIVITY_ELAPSED_TIME_STR, " ");
        contentValues.put(KEY_ACTIVITY_MAX_SPEED, 0);
        contentValues.put(KEY_ACTIVITY_MAX_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_MIN_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_FINISH_TIME_STR, " ");
        contentValues.put(KEY_ACTIVITY_FINAL_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_INITIAL_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_CALORIE_COUNT, 0);
        contentValues.put(KEY_ACTIVITY_ELAPSED_SECONDS, 0);
        contentValues.put(KEY_ACTIVITY_FINISH_TIMESTAMP, 0);
        contentValues.put(KEY_ACTIVITY_STEP_COUNT, 0);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so this one value serves
        // as both the track id and the success flag.
        tripID = db.insert(ACTIVITY_DETAILS_TABLE, null, contentValues);
        //check if failed
        return tripID != -1;
    }

    /**
     * Overwrites every summary column except the start date, start timestamp and note, which
     * createTrackDBRow and insertNote own.
     */
    boolean saveTrackData(FitnessActivityData fitnessActivityData) {
        SQLiteDatabase db = this.getWritableDatabase();
        contentValues = new ContentValues();

        contentValues.put(KEY_ACTIVITY_AVERAGE_SPEED, fitnessActivityData.avgSpeed);
        contentValues.put(KEY_ACTIVITY_DISTANCE, fitnessActivityData.totalDistance);
        contentValues.put(KEY_ACTIVITY_ELAPSED_TIME_STR, fitnessActivityData.elapsedTime);
        contentValues.put(KEY_ACTIVITY_MAX_SPEED, fitnessActivityData.maxSpeed);
        contentValues.put(KEY_ACTIVITY_MAX_ALTITUDE, fitnessActivityData.maxAltitude);
        contentValues.put(KEY_ACTIVITY_MIN_ALTITUDE, fitnessActivityData.minAltitude);
        contentValues.put(KEY_ACTIVITY_FINISH_TIME_STR, fitnessActivityData.finishTime);
        contentValues.put(KEY_ACTIVITY_FINAL_ALTITUDE, fitnessActivityData.finalAltitude);
        contentValues.put(KEY_ACTIVITY_INITIAL_ALTITUDE, fitnessActivityData.initialAltitude);
        contentValues.put(KEY_ACTIVITY_CALORIE_COUNT, fitnessActivityData.totalCalories);
        contentValues.put(KEY_ACTIVITY_ELAPSED_SECONDS, fitnessActivityData.elapsedSeconds);
        contentValues.put(KEY_ACTIVITY_FINISH_TIMESTAMP, fitnessActivityData.finishTimestamp);
        contentValues.put(KEY_ACTIVITY_STEP_COUNT, fitnessActivityData.stepCount);


        // Updates whatever row tripID points at. If createTrackDBRow was never called or failed,
        // tripID is -1 and no row matches, so the method returns false.
        return db.update(ACTIVITY_DETAILS_TABLE, contentValues, KEY_ACTIVITY_ID + "=" + tripID, null) > 0;
    }

    /**
     * Matches on the id passed in, not on tripID, so it can annotate any stored track. It returns
     * true whether or not a row was updated.
     */
    public boolean insertNote(String noteText, long trackIDThis) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_ACTIVITY_NOTE_TEXT, noteText);
        db.update(ACTIVITY_DETAILS_TABLE, cv, KEY_ACTIVITY_ID + "=" + trackIDThis, null);
        return true;
    }

    /**
     * Writes one point under the current tripID. If no track has been created, the point is stored
     * with trip_id -1.
     */
    boolean insertIntoDBCurrentLocation(Location currentLocation, boolean isItUnpaused) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentVal = new ContentValues();
        contentVal.put(DatabaseHelper.KEY_LOCATIONS_LAT, currentLocation.getLatitude());
        contentVal.put(DatabaseHelper.KEY_LOCATIONS_LNG, currentLocation.getLongitude());
        contentVal.put(DatabaseHelper.KEY_LOCATIONS_ALTITUDE, currentLocation.getAltitude());
        contentVal.put(DatabaseHelper.KEY_LOCATIONS_SPEED, currentLocation.getSpeed());
        contentVal.put(DatabaseHelper.KEY_LOCATIONS_TIMESTAMP, currentLocation.getTime());
        contentVal.put(DatabaseHelper.KEY_LOCATIONS_TRACK_ID, tripID);

        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back by comparing
        // with 0.
        if (isItUnpaused) {
            contentVal.put(DatabaseHelper.KEY_LOCATIONS_IS_UN_PAUSED, 1);
        } else {
            contentVal.put(DatabaseHelper.KEY_LOCATIONS_IS_UN_PAUSED, 0);
        }

        // The insert result is not checked, so the method returns true in every case.
        db.insert(DatabaseHelper.TABLE_LOCATIONS, null, contentVal);

        return true;
    }

    /**
     * Appends a new row instead of editing the old one, so the getters pick it up as the newest
     * entry.
     */
    public boolean insertUserData(double weight, int age) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_USER_WEIGHT, weight);
        cv.put(KEY_USER_AGE, age);
        db.insert(TABLE_USER, null, cv);
        return true;
    }

    public double getUserWeight() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Sorting by _id descending with LIMIT 1 returns only the most recent user row, so
        // moveToLast below lands on that row.
        String selectQuery = "SELECT * FROM " + TABLE_USER + " ORDER BY " + KEY_USER_ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // With no saved user data, the weight falls back to 75; otherwise the stored value
        // replaces it below.
        if (cursor.getCount() == 0) {//NO DATA
            weight = 75;
        }

        if (cursor.moveToLast()) {
            weight = cursor.getDouble(cursor.getColumnIndex(KEY_USER_WEIGHT));
        }
        cursor.close();
        return weight;
    }

    /**
     * Same newest-row lookup as getUserWeight, but an empty table returns 25 straight away without
     * touching the cached age.
     */
    public int getUsersAge() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_USER + " ORDER BY " + KEY_USER_ID + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() == 0) {//NO DATA
            cursor.close();
            return 25;
        }
        if (cursor.moveToLast()) {
            age = cursor.getInt(cursor.getColumnIndex(KEY_USER_AGE));
        }

        cursor.close();
        return age;
    }

    /**
     * Returns an open cursor over every details row, newest first; the caller owns it and has to
     * close it.
     */
    public Cursor getAllTracksCursor() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = " SELECT * FROM " + ACTIVITY_DETAILS_TABLE +
                " ORDER BY " + KEY_ACTIVITY_ID + " DESC ";
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Looks up one track by primary key. If no row matches, the result is a fresh
     * FitnessActivityData with its default values. trackId is not set on the result, since the
     * caller already passed it in.
     */
    public FitnessActivityData getTrack(long trackIDThis) {

        FitnessActivityData fitnessActivityData = new FitnessActivityData();

        SQLiteDatabase db = this.getWritableDatabase();

        String where = KEY_ACTIVITY_ID + "=" + trackIDThis;
        // DISTINCT changes nothing here, because the filter is on the primary key and can match at
        // most one row.
        boolean distinct = true;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = db.query(distinct, ACTIVITY_DETAILS_TABLE, ALL_KEYS, where, null, groupBy, having, orderBy, limit);

        // moveToFirst is false when the id has no row, so the fields are skipped rather than read
        // from an empty cursor.
        if (cursor.moveToFirst()) {

            fitnessActivityData.startTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_START_DATE_STR));
            fitnessActivityData.startTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
            fitnessActivityData.totalDistance = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_DISTANCE));
            fitnessActivityData.elapsedTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_TIME_STR));
            fitnessActivityData.avgSpeed = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_AVERAGE_SPEED));
            fitnessActivityData.maxSpeed = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_MAX_SPEED));
            fitnessActivityData.maxAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_MAX_ALTITUDE));
            fitnessActivityData.minAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_MIN_ALTITUDE));
            fitnessActivityData.finishTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIME_STR));
            fitnessActivityData.finalAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_FINAL_ALTITUDE));
            fitnessActivityData.initialAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_INITIAL_ALTITUDE));
            fitnessActivityData.totalCalories = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_CALORIE_COUNT));
            fitnessActivityData.retrievedNote = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_NOTE_TEXT));
            fitnessActivityData.finishTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIMESTAMP));
            fitnessActivityData.elapsedSeconds = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_SECONDS));
            fitnessActivityData.stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_STEP_COUNT));
        }
        cursor.close();
        return fitnessActivityData;
    }

    /**
     * Returns one summary object per stored track; speeds, altitudes, calories, notes and elapsed
     * seconds are left at their defaults.
     */
    public ArrayList<FitnessActivityData> getAllTracks() {
        SQLiteDatabase db = this.getWritableDatabase();
        return getAllTracksFromDB(db);
    }

    private ArrayList<FitnessActivityData> getAllTracksFromDB(SQLiteDatabase db) {
        ArrayList<FitnessActivityData> arrayOfTracks = new ArrayList<>();

        // AUTOINCREMENT ids only grow, so sorting by _id descending lists the newest track first.
        String selectQuery = " SELECT * FROM " + ACTIVITY_DETAILS_TABLE +
                " ORDER BY " + KEY_ACTIVITY_ID + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                do {
                    FitnessActivityData fd = new FitnessActivityData();
                    // trackId is filled in here so list callers can pass it back to getTrack,
                    // deleteTrack or insertNote.
                    fd.trackId = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_ID));
                    fd.startTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_START_DATE_STR));
                    fd.totalDistance = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_DISTANCE));
                    fd.elapsedTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_TIME_STR));
                    fd.startTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
                    fd.finishTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIME_STR));
                    fd.finishTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIMESTAMP));
                    fd.stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_STEP_COUNT));
                    arrayOfTracks.add(fd);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return arrayOfTracks;
    }

    /**
     * Returns only the coordinates of every point stored for the track, with no pause information.
     */
    public ArrayList<LatLng> getTrackLatLng(long trackID) {

        ArrayList<LatLng> arrayPoints = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery2 = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_LOCATIONS_TRACK_ID + "=" + trackID;
        Cursor cursor = db.rawQuery(selectQuery2, null);
        if (cursor.moveToFirst()) {
            do {
                // Positions 1 and 2 are lat and lng, based on the column order in onCreate.
                arrayPoints.add(new LatLng(cursor.getDouble(1), cursor.getDouble(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayPoints;
    }

    /**
     * Like getTrackLatLng, but it reads columns by name and also returns each point's un-paused
     * flag, so callers can break the drawn route at pauses.
     */
    public ArrayList<LatLngWithPause> getTrackLatLngsWithPause(long trackID) {

        ArrayList<LatLngWithPause> arrayPoints = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery2 = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_LOCATIONS_TRACK_ID + "=" + trackID;
        Cursor cursor = db.rawQuery(selectQuery2, null);
        if (cursor.moveToFirst()) {
            do {
                LatLngWithPause lly = new LatLngWithPause();
                lly.latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LAT)), cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LNG)));

                int unpausedIntForm = cursor.getInt(cursor.getColumnIndex(KEY_LOCATIONS_IS_UN_PAUSED));

                // Any nonzero stored value counts as un-paused, which matches the 1 or 0 written
                // by insertIntoDBCurrentLocation.
                if (unpausedIntForm != 0) {
                    lly.isUnpaused = true;
                } else {
                    lly.isUnpaused = false;
                }

                arrayPoints.add(lly);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayPoints;
    }

    /**
     * Rebuilds Location objects from the stored columns. Fields the table does not hold, such as
     * accuracy or bearing, keep Location's defaults.
     */
    public ArrayList<Location> getTrackLocations(long trackID) {

        ArrayList<Location> arrayLocations = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery2 = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_LOCATIONS_TRACK_ID + "=" + trackID;
        Cursor cursor = db.rawQuery(selectQuery2, null);
        if (cursor.moveToFirst()) {
            do {
                // The provider string is only a label on each Location and has no effect on the
                // values set below.
                Location location = new Location("BikeProvider");
                // Positions 1 to 5 map to lat, lng, alt, speed and timestamp, in the column order
                // from onCreate.
                location.setLatitude(cursor.getDouble(1));
                location.setLongitude(cursor.getDouble(2));
                location.setAltitude(cursor.getDouble(3));
                location.setSpeed(cursor.getFloat(4));
                location.setTime(cursor.getLong(5));
                arrayLocations.add(location);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayLocations;
    }

    /**
     * Opens the writable database and hands off to deleteTrackWithDb, which callers holding their
     * own database handle can use directly.
     */
    public boolean deleteTrack(long trackIDThis) {
        SQLiteDatabase db = this.getWritableDatabase();
        return deleteTrackWithDb(trackIDThis, db);
    }

    /**
     * The return value shows only whether a details row was removed. The location rows for the id
     * are deleted either way, so this also clears points left without a details row, yet still
     * returns false.
     */
    public boolean deleteTrackWithDb(long trackIDThis, SQLiteDatabase db) {
        boolean result = false;
        int tr = db.delete(ACTIVITY_DETAILS_TABLE, KEY_ACTIVITY_ID + "=" + trackIDThis, null);
        if (tr != 0)
            result = true;
        db.delete(TABLE_LOCATIONS, KEY_LOCATIONS_TRACK_ID + "=" + trackIDThis, null);
        return result;
    }

    /**
     * lastProcessedId is a zero-based row offset within the current track's points, not a database
     * _id. With 10 stored points and an offset of 7, rows 7, 8 and 9 are returned; an offset of 10
     * or more gives an empty list.
     */
    public ArrayList<LatLngWithPause> getLatestPoints(int lastProcessedId) {
        ArrayList<LatLngWithPause> arrayPoints = new ArrayList<>();
        // With no track in progress there is nothing to query, so an empty list is returned
        // without opening the database.
        if (tripID < 0)
            return arrayPoints;

        String selectQuery = " SELECT * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_LOCATIONS_TRACK_ID + "=" + tripID;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToPosition returns false when the offset is past the last row, which leaves the loop
        // unrun and the list empty.
        if (cursor.moveToPosition(lastProcessedId)) {
            do {
                LatLngWithPause lly = new LatLngWithPause();
                lly.latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LAT)), cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LNG)));

                int unpausedIntForm = cursor.getInt(cursor.getColumnIndex(KEY_LOCATIONS_IS_UN_PAUSED));

                if (unpausedIntForm != 0) {
                    lly.isUnpaused = true;
                } else {
                    lly.isUnpaused = false;
                }

                arrayPoints.add(lly);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayPoints;
    }

    /**
     * Same offset rule as getLatestPoints, but it returns only coordinates read by column
     * position.
     */
    public ArrayList<LatLng> getNewLatLng(int lastProcessedId) {
        ArrayList<LatLng> arrayPoints = new ArrayList<>();
        if (tripID < 0)
            return arrayPoints;

        String selectQuery = " SELECT * FROM " + TABLE_LOCATIONS + " WHERE " + KEY_LOCATIONS_TRACK_ID + "=" + tripID;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // A caller that keeps the running total of points already received can pass it here to
        // fetch only the newer ones.
        if (cursor.moveToPosition(lastProcessedId)) {
            do {
                arrayPoints.add(new LatLng(cursor.getDouble(1), cursor.getDouble(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayPoints;
    }

    /**
     * Removes the given track's details and points; the id need not match tripID.
     */
    public void clearUnfinishedTrackFromDatabase(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ACTIVITY_DETAILS_TABLE, KEY_ACTIVITY_ID + "=" + id, null);
        db.delete(TABLE_LOCATIONS, KEY_LOCATIONS_TRACK_ID + "=" + id, null);
        // Resetting tripID makes getLatestPoints and getNewLatLng return empty lists and makes
        // saveTrackData match no row until createTrackDBRow runs again.
        tripID = -1;
    }

    /**
     * Reads every details row and filters in Java rather than in SQL. Both bounds are exclusive:
     * with 1000 and 2000, a track starting at 1500 is kept, but tracks starting at exactly 1000 or
     * 2000 are dropped.
     */
    public ArrayList<FitnessActivityData> getListOfTracks(long startPeriodMillis, long endPeriodMillis) {
        ArrayList<FitnessActivityData> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = " SELECT * FROM " + ACTIVITY_DETAILS_TABLE +
                " ORDER BY " + KEY_ACTIVITY_ID + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                long timeStampOfThis = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
                // The start timestamp comes from createTrackDBRow, so a track is placed in a
                // period by when it began, whatever its finish time.
                if (timeStampOfThis > startPeriodMillis && timeStampOfThis < endPeriodMillis) {

                    FitnessActivityData fitnessActivityData = new FitnessActivityData();
                    fitnessActivityData.trackId = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_ID));
                    fitnessActivityData.startTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_START_DATE_STR));
                    fitnessActivityData.totalDistance = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_DISTANCE));
                    fitnessActivityData.elapsedTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_TIME_STR));
                    fitnessActivityData.startTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
                    fitnessActivityData.totalCalories = cursor.getDouble(cursor.getColumnIndex(KEY_ACTIVITY_CALORIE_COUNT));
                    fitnessActivityData.elapsedSeconds = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_SECONDS));
                    fitnessActivityData.finishTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIMESTAMP));
                    fitnessActivityData.stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_STEP_COUNT));
                    list.add(fitnessActivityData);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * DEFAULT 0 gives every existing track a step count of 0, so the getInt calls on step_count
     * read a number instead of NULL for rows saved before version 2.
     */
    private void upgrade_1_to_2(SQLiteDatabase db) {
        String ALTER_TABLE1 = "ALTER TABLE " + ACTIVITY_DETAILS_TABLE + " ADD COLUMN "
                + KEY_ACTIVITY_STEP_COUNT + " INTEGER DEFAULT 0";

        db.execSQL(ALTER_TABLE1);
    }
}
