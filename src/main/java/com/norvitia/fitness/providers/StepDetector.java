/*
 * Detects steps from accelerometer events by tracking peaks and troughs of the averaged, scaled
 * three-axis reading. A step is reported when the swing between the latest extreme and the
 * opposite one exceeds mLimit and is similar in size to the previous swing. setSensitivity must
 * run first, because it fills the offset and scale that updateAccel applies. Events from other
 * sensor types return false without changing state.
 */
package com.norvitia.fitness.providers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class StepDetector {
    private static final String TAG = "StepDetector";
    private float mLimit = 10;
    private float mLastValues[] = new float[3 * 2];
    private float mScale[] = new float[2];
    private float mYOffset;
    private float mLastDirections[] = new float[3 * 2];
    private float mLastExtremes[][] = {new float[3 * 2], new float[3 * 2]};
    private float mLastDiff[] = new float[3 * 2];
    private int mLastMatch = -1;

    public void setSensitivity(float sensitivity) {
        int h = 480; // TODO: remove this constant
        mYOffset = h * 0.5f;
        mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
        mLimit = sensitivity;
    }

    public boolean updateAccel(SensorEvent event) {
        float vSum = 0;
        boolean stepFound = false;
        int DEVICE_NUM_SENSORS = 3;
        int j = (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
        if (j == 1) {
            for (int i = 0; i < DEVICE_NUM_SENSORS; i++) {
                float v = mYOffset + event.values[i] * mScale[j];
                vSum += v;
            }

            int k = 0;
            float v = vSum / DEVICE_NUM_SENSORS;
            float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
            // A sign flip against the last direction marks the previous value as an extreme:
            // rising after falling records a minimum (extType 0), and falling after rising records
            // a maximum.
            if (direction == -mLastDirections[k]) {
                // Direction changed
                int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
                mLastExtremes[extType][k] = mLastValues[k];
                float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

                if (diff > mLimit) {
                    // For a previous swing of 30, the new swing must lie between 20 and 90.
                    // isNotContra also rejects a swing when the last match came from the opposite
                    // extreme type.
                    boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                    boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                    boolean isNotContra = (mLastMatch != 1 - extType);
                    if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                        stepFound = true;
                        mLastMatch = extType;
                    } else {
                        mLastMatch = -1;
                    }
                }
                mLastDiff[k] = diff;
            }
            mLastDirections[k] = direction;
            mLastValues[k] = v;

        }
        return stepFound;
    }


}
