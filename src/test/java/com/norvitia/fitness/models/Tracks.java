/*
 * Test helper that writes tracks through DatabaseHelper: interrupted leaves a row with points but
 * no end figures, saved fills in the end figures, and point builds a gps Location. Both track
 * methods return the row id and set tripID back to -1.
 */
package com.norvitia.fitness.models;

import android.location.Location;

import com.norvitia.pedometerwalking.utils.UnitConversions;

/**
 * Writes tracks the way FitnessActivity does: a row at the start, its points, and its figures at
 * the end.
 */
public class Tracks {

    /** An interrupted track: the row and its points, never finished. */
    public static long interrupted(DatabaseHelper db, long start, Location... points) {
        db.createTrackDBRow(start);
        for (Location point : points)
            db.insertIntoDBCurrentLocation(point, false);
        long id = db.tripID;
        // With tripID at -1 no later insert or save reaches this track.
        db.tripID = -1;
        return id;
    }

    public static long saved(DatabaseHelper db, long start, float distance, double calories, int seconds, int steps) {
        db.createTrackDBRow(start);
        long id = db.tripID;
        FitnessActivityData data = new FitnessActivityData();
        data.totalDistance = distance;
        data.totalCalories = calories;
        data.elapsedSeconds = seconds;
        data.elapsedTime = UnitConversions.convertSecondsToHMmSs(seconds);
        // Average speed in km/h: metres over seconds times 3.6, so 100 m in 60 s gives 6.
        data.avgSpeed = distance * 3.6 / seconds;
        data.maxSpeed = 7.5;
        data.maxAltitude = 130;
        data.minAltitude = 95;
        // 1000L keeps the product in long arithmetic.
        data.finishTimestamp = start + seconds * 1000L;
        data.stepCount = steps;
        db.saveTrackData(data);
        db.tripID = -1;
        return id;
    }

    public static Location point(double lat, double lng, long time) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }
}
