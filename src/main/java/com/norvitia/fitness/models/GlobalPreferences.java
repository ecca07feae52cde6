package com.norvitia.fitness.models;

/**
 * Settings that many screens read, cached by NorvitiaWalkingApplication.updateGlobalPreferences.
 */
public class GlobalPreferences {
    public int nightMode;
    public boolean unitsMetrics;
}
