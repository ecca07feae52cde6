/*
 * Tracks current, initial, minimum and maximum altitude from a list of locations that is held by
 * reference and grows outside this class. calculateElevations reads only the last entry on each
 * call, so it has to run after each addition for min and max to see every fix.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

import java.util.ArrayList;

public class ElevationProvider {
    private ArrayList<Location> allLocations;
    private float currentAltitude;
    private float initialAltitude;
    private float maxAltitude;
    private float minAltitude;

    public float getCurrentAltitude() {
        return currentAltitude;
    }

    public float getInitialAltitude() {
        return initialAltitude;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setInitialAltitude(float initialAltitude) {
        this.initialAltitude = initialAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public ElevationProvider(ArrayList<Location> locations) {
        this.allLocations = locations;
    }

    public void calculateElevations() {
        if (allLocations.size() == 0)
            return;

        currentAltitude = (float) allLocations.get(allLocations.size() - 1).getAltitude();

        // A one-entry list seeds all three values from that fix. Later calls only widen the range,
        // so altitudes 100, 95 and 110 give min 95 and max 110.
        if (allLocations.size() == 1) {
            initialAltitude = currentAltitude;
            minAltitude = currentAltitude;
            maxAltitude = currentAltitude;
        } else {
            if (currentAltitude <= minAltitude)
                minAltitude = currentAltitude;

            if (currentAltitude >= maxAltitude)
                maxAltitude = currentAltitude;
        }
    }
}
