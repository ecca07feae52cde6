/*
 * Measures active workout time in whole seconds as wall-clock time since start minus all paused
 * time. initTimeProvider sets the start. A pause records when it began, and unpausing adds its
 * length to totalPausedTimeMS. calculateElapsedSeconds updates only while running, so during a
 * pause getElapsedSecs keeps its last value.
 */
package com.norvitia.fitness.providers;

import com.norvitia.pedometerwalking.utils.UnitConversions;

import java.util.Calendar;

public class TimeProvider {
    private long startTimeMS;
    private long totalPausedTimeMS;
    private long currentPauseStartTimeMS;
    private long elapsedSecs;
    private boolean isPaused;

    public long getElapsedSecs() {
        return elapsedSecs;
    }

    public void setStartTimeMS(long startTimeMS) {
        this.startTimeMS = startTimeMS;
    }

    public void setTotalPausedTimeMS(long totalPausedTimeMS) {
        this.totalPausedTimeMS = totalPausedTimeMS;
    }

    public long getStartTimeMS() {
        return startTimeMS;
    }

    public long getTotalPausedTimeMS() {
        return totalPausedTimeMS;
    }

    public void setCurrentPauseStartTimeMS(long currentPauseStartTimeMS) {
        this.currentPauseStartTimeMS = currentPauseStartTimeMS;
    }

    public void initTimeProvider() {
        startTimeMS = Calendar.getInstance().getTimeInMillis();
        totalPausedTimeMS = 0;
        elapsedSecs = 0;
    }

    public void pauseTimeProvider() {
        isPaused = true;
        currentPauseStartTimeMS = Calendar.getInstance().getTimeInMillis();
    }

    public void unPauseTimeProvider() {
        isPaused = false;
        long currentTimeMS = Calendar.getInstance().getTimeInMillis();
        totalPausedTimeMS += (currentTimeMS - currentPauseStartTimeMS);
    }

    public void calculateElapsedSeconds() {
        if (isPaused)
            return;

        // With a start of 0, a current time of 125000 ms and 20000 ms paused, this gives (125000 -
        // 20000) / 1000 = 105 seconds, and the division truncates.
        elapsedSecs = (int) ((Calendar.getInstance().getTimeInMillis() - startTimeMS - totalPausedTimeMS) / 1000);
    }

    public String getElapsedTimeString() {
        return UnitConversions.convertSecondsToHMmSs(elapsedSecs);
    }

}
