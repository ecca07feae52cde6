package com.norvitia.fitness.providers;

import android.location.Location;

/**
 * Adds up the distance in metres between consecutive location fixes.
 */
public class DistanceProvider {
    private float totalDistance;
    private Location lastLocation;

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * Dropping the last fix makes the first fix after a pause only a new baseline, so the stretch
     * covered during the pause is not counted.
     */
    public void unPauseDistanceProvider() {
        lastLocation = null;
    }

    public void calculateTotalDistance(Location currentLocation) {
        if (lastLocation != null)
            totalDistance += lastLocation.distanceTo(currentLocation);

        lastLocation = currentLocation;
    }
}
