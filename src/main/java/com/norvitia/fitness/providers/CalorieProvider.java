/*
 * Accumulates calories from consecutive location fixes: each fix after the first is paired with
 * the previous one, CalorieUtils gives power and kilocalories for that segment, and the
 * kilocalories are added to a running total. Pausing only zeroes the reported power and does not
 * stop accumulation by itself. unPauseCalorieProvider drops the stored fix, so the next fix only
 * starts a new segment.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

import com.norvitia.pedometerwalking.utils.CalorieUtils;

public class CalorieProvider {
    private double userWeight;
    private double powerWatts;
    private double totalCalories;
    private Location lastLocation;
    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public double getPowerWatts() {
        if (paused)
            return 0f;
        return powerWatts;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public CalorieProvider(double userWeight) {
        this.userWeight = userWeight;
        this.powerWatts = 0f;
        this.totalCalories = 0f;
        paused = false;
    }

    private void calculateCaloriesBetweenLocations(Location l1, Location l2) {

        // Location times are in milliseconds, so a 2500 ms gap is passed below as 2.5 seconds.
        double timeS = (l2.getTime() - l1.getTime());

        powerWatts = CalorieUtils.getPower(l2, l1, 0, userWeight);
        totalCalories += CalorieUtils.getKcals(l2, l1, 0, ((double) timeS * 0.001), userWeight);
    }

    public void unPauseCalorieProvider() {
        lastLocation = null;
    }

    public void calculateCalories(Location currentLocation) {
        if (lastLocation == null) {
            lastLocation = currentLocation;
            return;
        }

        calculateCaloriesBetweenLocations(lastLocation, currentLocation);
        lastLocation = currentLocation;
    }

}
