/*
 * Estimates energy use between two consecutive location fixes. getCalorie and getPower share a
 * cycling power model built from height gain and speed cubed, while getKcals uses an oxygen-uptake
 * walking model through getWalkingVo2. Every method averages the two fixes' speeds and treats a
 * height loss as zero gain.
 */
package com.norvitia.pedometerwalking.utils;

import android.location.Location;

public class CalorieUtils {

    private static final double EARTH_GRAVITY = 9.81;
    private static final double BIKE_WEIGHT = 15.0;
    /**
     * Added to the height gain, so flat ground (gain 0) still yields a term proportional to total
     * weight times speed.
     */
    private static final double K1 = 0.006;
    /**
     * Scales the speed-cubed term, which outgrows the weight term as speed rises.
     */
    private static final double K2 = 0.2;
    private static final double RESTING_VO2 = 3.5;

    public enum ActivityType {
        CYCLING,
        RUNNING,
        WALKING,
        INVALID
    }

    private CalorieUtils() {}

    public static double getCalorie(Location prevLocation, Location curLocation,
                              double deltaAltitude, double dtime, double cyclistWeight){
        // The rider's weight plus BIKE_WEIGHT; this total drives the climbing term and also scales
        // the final kcal figure.
        final double bikeWeight = cyclistWeight + BIKE_WEIGHT;
        // Count no energy consumption instead of a negative value
        deltaAltitude = deltaAltitude < 0.0 ? 0.0 : deltaAltitude;
        final double speed = (prevLocation.getSpeed() + curLocation.getSpeed()) / 2.0;
        final double power = (EARTH_GRAVITY * bikeWeight * speed * (deltaAltitude + K1) + speed * speed * speed * K2);
        // The total weight divides out of the power term: (P*W_TO_KGM*1.8/W +
        // 7.0)*dtime*W*KGM_TO_KCAL equals (P*W_TO_KGM*1.8 + 7.0*W)*dtime*KGM_TO_KCAL. Only the 7.0
        // baseline therefore grows with weight.
        return (power * UnitConversions.W_TO_KGM * 1.8 / bikeWeight + 7.0) * dtime * bikeWeight * UnitConversions.KGM_TO_KCAL;
    }

    public static double getPower(Location prevLocation, Location curLocation,
                                  double deltaAltitude, double cyclistWeight){
        final double bikeWeight = cyclistWeight + BIKE_WEIGHT;
        // Count no energy consumption instead of a negative value
        deltaAltitude = deltaAltitude < 0.0 ? 0.0 : deltaAltitude;
        final double speed = (prevLocation.getSpeed() + curLocation.getSpeed()) / 2.0;
        // Example: rider 70 kg (85 kg total), 5 m/s, no gain. 9.81*85*5*0.006 ≈ 25.0, plus 125*0.2
        // = 25, gives about 50 W.
        return  (bikeWeight * EARTH_GRAVITY * speed * (deltaAltitude + K1) + speed * speed * speed * K2);
    }

    public static double getKcals(Location prevLocation, Location curLocation,
                                  double deltaAltitude, double dtime, double cyclistWeight){
        // Uses cyclistWeight as the body weight only; unlike the cycling methods, no BIKE_WEIGHT
        // is added here.
        final double grade = deltaAltitude < 0.0 ? 0.0 : deltaAltitude;
        final double speed = (prevLocation.getSpeed() + curLocation.getSpeed()) / 2.0;
        final double vo2 = getWalkingVo2(speed, grade);
        // S_TO_MIN turns seconds into minutes, and weight * ML_TO_L * L_TO_KCAL turns ml/kg/min of
        // oxygen into kcal, e.g. VO2 10, 60 s, 80 kg gives 4 kcal.
        return vo2 * dtime * UnitConversions.S_TO_MIN * cyclistWeight * UnitConversions.ML_TO_L * UnitConversions.L_TO_KCAL;
    }

    private static double getWalkingVo2(double speed, double grade) {
        // m/s to m/min
        final double speedInMpm = speed / UnitConversions.S_TO_MIN;
        // Horizontal plus vertical cost plus the resting rate. For example, 90 m/min on flat
        // ground gives 9 + 0 + 3.5 = 12.5 ml/kg/min.
        final double hc = speedInMpm * .1;
        final double vc = speedInMpm * 1.8 * grade;
        return hc + vc + RESTING_VO2;
    }
}
