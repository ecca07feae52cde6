/*
 * Reports auto-pause by polling: a speed above 1.5 or any step report sets a flag, and each
 * isAutoPaused call consumes those flags and resets the idle count.
 */
package com.norvitia.fitness.providers;

public class AutoPauseProvider {
    private static final float AUTO_PAUSE_THRESHOLD = 1.5f;
    private static final int AUTO_PAUSE_COUNT_TO_PAUSE = 7;

    private int autoPauseCount = 0;
    private boolean speedReceived = false;
    private boolean stepsReceived = false;

    public void newSpeedReceived(float speed) {
        if (speed > AUTO_PAUSE_THRESHOLD)
            speedReceived = true;
    }

    public void newStepsReceived() {
        stepsReceived = true;
    }

    public boolean isAutoPaused() {
        if (speedReceived || stepsReceived) {
            autoPauseCount = 0;
            speedReceived = false;
            stepsReceived = false;
            return false;
        }

        // With the threshold of 7, the eighth idle call in a row is the first to return true.
        autoPauseCount++;
        return autoPauseCount > AUTO_PAUSE_COUNT_TO_PAUSE;
    }
}
