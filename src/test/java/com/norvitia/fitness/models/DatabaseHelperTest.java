/*
 * Checks DatabaseHelper on the fresh database AppTest gives each test: a track row created at
 * start and filled at the end, exclusive period bounds, point removal on delete, point lists read
 * from an offset, user-data defaults and the version 1 to 2 upgrade.
 */
package com.norvitia.fitness.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvitia.pedometerwalking.AppTest;

import org.junit.Test;

import java.util.ArrayList;

import static com.norvitia.fitness.models.Tracks.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseHelperTest extends AppTest {

    @Test
    public void trackRowIsCreatedThenFilledIn() {
        DatabaseHelper db = db();
        assertTrue(db.createTrackDBRow(1_000_000));
        // createTrackDBRow leaves the new row's id in tripID, the row that saveTrackData and
        // insertIntoDBCurrentLocation write to.
        long id = db.tripID;
        FitnessActivityData placeholder = db.getTrack(id);
        assertEquals(1_000_000, placeholder.startTimestamp);
        // Until the end save, the row holds the start time with a single space for elapsed time
        // and zero distance.
        assertEquals(" ", placeholder.elapsedTime);
        assertEquals(0, placeholder.totalDistance, 0);

        FitnessActivityData data = new FitnessActivityData();
        data.totalDistance = 1234.5f;
        data.elapsedTime = "0:20:00";
        data.elapsedSeconds = 1200;
        data.stepCount = 1800;
        data.totalCalories = 88.5;
        data.finishTimestamp = 2_200_000;
        db.saveTrackData(data);
        FitnessActivityData saved = db.getTrack(id);
        assertEquals(1234.5f, saved.totalDistance, 0);
        assertEquals("0:20:00", saved.elapsedTime);
        assertEquals(1800, saved.stepCount);
        assertEquals(88.5, saved.totalCalories, 0);
        assertEquals(id, db.getAllTracks().get(0).trackId);

        // With no track going, a save reaches no row.
        db.tripID = -1;
        data.totalDistance = 1;
        // With tripID at -1 the save returns false and the 1234.5 saved earlier stays.
        assertFalse(db.saveTrackData(data));
        assertEquals(1234.5f, db.getTrack(id).totalDistance, 0);
    }

    @Test
    public void periodBoundsAreExclusive() {
        // Tracks.saved resets tripID to -1 after each track, so the three rows stay separate.
        for (long start : new long[]{1000, 1500, 2000})
            Tracks.saved(db(), start, 100, 1, 60, 10);
        // Starts of 1000, 1500 and 2000 against bounds 1000 and 2000: only 1500 lies strictly
        // between.
        ArrayList<FitnessActivityData> inside = db().getListOfTracks(1000, 2000);
        assertEquals(1, inside.size());
        assertEquals(1500, inside.get(0).startTimestamp);
    }

    @Test
    public void deletingATrackRemovesItsPoints() {
        long kept = Tracks.interrupted(db(), 1000, point(51, 0, 1), point(51.001, 0, 2));
        long gone = Tracks.interrupted(db(), 2000, point(52, 0, 1), point(52.001, 0, 2));
        assertTrue(db().deleteTrack(gone));
        assertEquals(0, db().getTrackLocations(gone).size());
        assertEquals(2, db().getTrackLocations(kept).size());
        assertEquals(51.001, db().getTrackLatLng(kept).get(1).latitude, 0);
        // A second delete of the same id finds no row and returns false.
        assertFalse(db().deleteTrack(gone));
    }

    @Test
    public void latestPointsCountFromAPositionInTheTrack() {
        DatabaseHelper db = db();
        // A point of an earlier, interrupted track; the three points counted below show it is not
        // read back with the new track.
        Tracks.interrupted(db, 500, point(50, 0, 1));
        db.createTrackDBRow(1000);
        db.insertIntoDBCurrentLocation(point(51.000, 0, 1), false);
        db.insertIntoDBCurrentLocation(point(51.001, 0, 2), false);
        db.insertIntoDBCurrentLocation(point(51.010, 0, 3), true);

        ArrayList<LatLngWithPause> all = db.getLatestPoints(0);
        assertEquals(3, all.size());
        assertEquals(51.0, all.get(0).latLng.latitude, 0);
        assertFalse(all.get(1).isUnpaused);
        assertTrue(all.get(2).isUnpaused);
        // The argument is how many points to skip: 2 leaves only the third, 3 leaves none.
        ArrayList<LatLngWithPause> newer = db.getLatestPoints(2);
        assertEquals(1, newer.size());
        assertEquals(51.010, newer.get(0).latLng.latitude, 0);
        assertEquals(0, db.getLatestPoints(3).size());
        // getNewLatLng(1) likewise gives the two points after the first.
        assertEquals(2, db.getNewLatLng(1).size());

        // Clearing the unfinished track resets tripID to -1, and its points are gone.
        db.clearUnfinishedTrackFromDatabase(db.tripID);
        assertEquals(-1, db.tripID);
        assertEquals(0, db.getLatestPoints(0).size());
    }

    @Test
    public void userDataDefaultsAndLatestRow() {
        // With no user row yet, weight reads 75 and age 25.
        assertEquals(75, db().getUserWeight(), 0);
        assertEquals(25, db().getUsersAge());
        db().insertUserData(80, 30);
        // The newest row wins over the earlier one.
        db().insertUserData(82.5, 31);
        assertEquals(82.5, db().getUserWeight(), 0);
        assertEquals(31, db().getUsersAge());
    }

    @Test
    public void upgradeFromVersionOneAddsStepCount() {
        SQLiteDatabase old = SQLiteDatabase.create(null);
        // An in-memory database holding only the version 1 table and one row.
        old.execSQL("CREATE TABLE activity_details_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, Distance INTEGER)");
        old.execSQL("INSERT INTO activity_details_table (Distance) VALUES (500)");
        db().onUpgrade(old, 1, 2);
        try (Cursor row = old.rawQuery("SELECT Distance, step_count FROM activity_details_table", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(500, row.getInt(0));
            assertEquals(0, row.getInt(1));
        }
        old.close();
    }
}
