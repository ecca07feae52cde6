package com.norvitia.fitness.models;

/**
 * Used to bundle up all data of a track that has been recorded and is ready to be saved into the
 * database.
 * Also used for tracks that need recovering.
 */
public class FitnessActivityData {
    public long trackId;
    public double avgSpeed;
    public float totalDistance;
    public String startTime;
    public String elapsedTime;
    /**
     * In milliseconds. Together with recoverSaveTimestamp, this gives the paused time after a
     * recovery.
     */
    public long totalPausedTime;
    public double maxSpeed;
    public int stepCount;
    public float maxAltitude;
    public float minAltitude;
    public float initialAltitude;
    public double finalAltitude;
    public String finishTime;
    public double totalCalories;
    public String retrievedNote;
    public int elapsedSeconds;
    public long startTimestamp;
    public long finishTimestamp;
    /**
     * The time in milliseconds of the last save to preferences.
     */
    public long recoverSaveTimestamp;
}
