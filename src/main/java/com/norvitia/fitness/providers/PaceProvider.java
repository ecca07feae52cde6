/*
 * Turns speeds into minutes-per-unit pace strings, where "unit" is metric or not depending on a
 * stored setting read once at construction. The speed conversion for that unit is left to
 * UnitConversions, and a zero speed yields "0" instead of dividing by zero.
 */
package com.norvitia.fitness.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitia.pedometerwalking.utils.UnitConversions;

public class PaceProvider {
    private float currentSpeed = 0f;
    private String currentPace = "0";
    private final boolean unitsMetrics;

    public PaceProvider(Context context) {
        SharedPreferences pref = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // matches needs the whole string to equal "meters", and a missing setting defaults to
        // metric.
        unitsMetrics = pref.getString("units", "meters").matches("meters");
    }

    public String getCurrentPace() {
        return currentPace;
    }

    public String getAveragePace(float distance) {
        float speed = UnitConversions.getSpeedValueInFloat(distance, unitsMetrics);

        if (speed == 0)
            return "0";

        // 3600 divided by a per-hour speed gives seconds per unit, so a speed of 10 yields 360 s,
        // formatted as "6:00".
        int pace = (int) ((60 * 60) / speed);
        return paceInSecondsToString(pace);
    }

    public void calculateCurrentPace(float speed) {
        currentSpeed = UnitConversions.getSpeedValueInFloat(speed, unitsMetrics);
        if (currentSpeed == 0) {
            currentPace = "0";
            return;
        }
        int pace = (int) ((60 * 60) / currentSpeed);
        currentPace = paceInSecondsToString(pace);
    }

    private String paceInSecondsToString(long pace) {
        long seconds = pace % 60;
        long minutes = (pace / 60) % 60;

        return String.format("%d:%02d", minutes, seconds);
    }

    public void resetPace() {
        currentSpeed = 0f;
        currentPace = "0";
    }
}
