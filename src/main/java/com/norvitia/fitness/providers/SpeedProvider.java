/*
 * Derives a smoothed current speed in km/h from successive location fixes and tracks the highest
 * speed seen. Rises are capped at 2 km/h per update, then blended 60/40 with the old value.
 * resetSpeed drops the previous fix, so the next fix only restarts measurement.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

import com.norvitia.pedometerwalking.utils.UnitConversions;

public class SpeedProvider {
    private float maxSpeed;
    private float currentSpeed;
    private Location lastLocation;

    public float getCurrentSpeed() {
        if (lastLocation == null)
            return 0f;

        return currentSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public SpeedProvider() {
        maxSpeed = 0f;
        currentSpeed = 0f;
    }

    public float getAverageSpeed(float distance, long time) {
        if (time == 0)
            return 0f;

        // Multiplying by 3.6 converts metres per second to km/h, so 1000 over 600 gives 6.0, and
        // this average can also raise maxSpeed.
        float averageSpeed = ((distance * 3.6f) / time);
        if (averageSpeed > maxSpeed)
            maxSpeed = averageSpeed;

        return averageSpeed;
    }

    public void calculateCurrentSpeed(Location newLocation) {
        if (lastLocation == null) {
            lastLocation = newLocation;
            currentSpeed = 0f;
            return;
        }

        // requires time in seconds; a fix less than a second after the last one is skipped, as
        // dividing by zero seconds would make the speed NaN or infinite.
        long timeS = (newLocation.getTime() - lastLocation.getTime()) / 1000;
        if (timeS == 0)
            return;
        float speedMS = lastLocation.distanceTo(newLocation) / timeS;
        float speedKMH = UnitConversions.convertMS_KMH(speedMS);

        float maxSpeedDiff = 2f;
        // Only increases are clamped and drops pass through. With a current speed of 5 and a raw
        // 9, the input becomes 7 and the blend gives 5*0.6 + 7*0.4 = 5.8.
        if ((speedKMH - currentSpeed) > maxSpeedDiff)
            speedKMH = (currentSpeed + maxSpeedDiff);

        currentSpeed = (currentSpeed * 0.6f) + ((speedKMH) * 0.4f);
        if (currentSpeed > maxSpeed)
            maxSpeed = currentSpeed;

        lastLocation = newLocation;
    }

    public void resetSpeed() {
        lastLocation = null;
        currentSpeed = 0f;
    }
}
