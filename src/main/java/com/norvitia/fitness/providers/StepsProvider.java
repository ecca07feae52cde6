/*
 * Converts the cumulative hardware step-counter reading into a session step count that starts from
 * initialSteps and leaves out steps taken while paused. The first reading becomes the baseline.
 * Pause and unpause record the latest reading, so the steps between them are added to
 * totalPausedSteps.
 */
package com.norvitia.fitness.providers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class StepsProvider {
    private int initialSteps;
    private int stepCount;
    private int initialStepCounterValue;
    private boolean stepCounterInited = false;
    private boolean paused;
    private int startPauseSteps;
    private int totalPausedSteps = 0;
    private int sensorStepsValue = 0;

    public void setInitialSteps(int initialSteps) {
        this.initialSteps = initialSteps;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void newStepsDataReceived(int stepCounterValue) {
        if (!stepCounterInited) {
            initialStepCounterValue = stepCounterValue;
            stepCounterInited = true;
            // If pausing happened before any reading, sensorStepsValue was still 0, so the pause
            // start is moved to this baseline.
            if(paused)
                startPauseSteps = stepCounterValue;
        }

        sensorStepsValue = stepCounterValue;

        if(paused)
            return;

        // A baseline of 1000, initialSteps of 50, 30 paused steps and a reading of 1200 give 50 +
        // 200 - 30 = 220.
        stepCount = initialSteps + (stepCounterValue - initialStepCounterValue - totalPausedSteps);
    }

    public void pauseStepsProvider() {
        paused = true;
        startPauseSteps = sensorStepsValue;
    }

    public void unPauseStepsProvider() {
        paused = false;
        totalPausedSteps += (sensorStepsValue - startPauseSteps);
    }

    public static boolean stepSensorAvailable(Context context) {
        SensorManager smanager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (smanager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null)
            return true;

        return false;
    }
}
