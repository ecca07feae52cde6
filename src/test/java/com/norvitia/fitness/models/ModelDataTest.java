/*
 * Checks three models: a track in progress written to and read back from the settings file by
 * SettingsUtils, a FitnessActivityParcelable written to and recreated from a Parcel, and
 * LiveStatsData's labels and number formats per data type and units setting.
 */
package com.norvitia.fitness.models;

import android.os.Parcel;

import com.norvitia.pedometerwalking.AppTest;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ModelDataTest extends AppTest {

    @Test
    public void recoverDataRoundTripsThroughSettings() {
        FitnessActivityData data = new FitnessActivityData();
        data.trackId = 12;
        data.totalDistance = 1500.5f;
        data.totalCalories = 80.25;
        data.startTimestamp = 1_700_000_000_000L;
        data.totalPausedTime = 65_000;
        data.recoverSaveTimestamp = 1_700_000_900_000L;
        data.stepCount = 2100;
        data.initialAltitude = 101;
        data.maxAltitude = 140.5f;
        data.minAltitude = 99;
        data.maxSpeed = 7.123456789;
        // Saves the track as the settings-based copy used for recovery, then reads a new object
        // back and compares it field by field.
        SettingsUtils.setPrefsRecoverTrackData(app, data);

        FitnessActivityData read = SettingsUtils.getPrefsRecoverTrackData(app);
        assertEquals(12, read.trackId);
        assertEquals(1500.5f, read.totalDistance, 0);
        assertEquals(80.25, read.totalCalories, 0);
        // A start time of 1.7e12 ms, far past the int range, must come back exact.
        assertEquals(1_700_000_000_000L, read.startTimestamp);
        assertEquals(65_000, read.totalPausedTime);
        assertEquals(1_700_000_900_000L, read.recoverSaveTimestamp);
        assertEquals(2100, read.stepCount);
        assertEquals(140.5f, read.maxAltitude, 0);
        assertEquals(99, read.minAltitude, 0);
        assertEquals(101, read.initialAltitude, 0);
        // Doubles are kept as floats.
        assertEquals((float) 7.123456789, read.maxSpeed, 0);
    }

    @Test
    public void liveDataCrossesAParcelIntact() {
        FitnessActivityParcelable sent = new FitnessActivityParcelable();
        sent.currentLocation = Tracks.point(51.5, -0.1, 123_000);
        sent.currentSpeed = 4.5f;
        sent.totalDistance = 2500;
        sent.currentAltitude = 30;
        sent.maxAltitude = 45;
        sent.minAltitude = 12;
        sent.averageSpeed = 4.2f;
        sent.elapsedTime = "0:35:00";
        sent.isPaused = true;
        sent.maxSpeed = 6.1f;
        sent.powerWatts = 55.5;
        sent.totalCalories = 140.5;
        sent.stepCount = 4000;
        sent.isAutoPaused = false;
        sent.currentPace = "13:20";
        sent.avgPace = "14:17";
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start; without it reading
        // would begin where writing ended.
        parcel.setDataPosition(0);
        FitnessActivityParcelable read = FitnessActivityParcelable.CREATOR.createFromParcel(parcel);

        assertEquals(51.5, read.currentLocation.getLatitude(), 0);
        assertEquals(123_000, read.currentLocation.getTime());
        // Seven floats compared with a zero delta, so each must cross the Parcel exactly.
        assertArrayEquals(new float[]{4.5f, 2500, 30, 45, 12, 4.2f, 6.1f},
                new float[]{read.currentSpeed, read.totalDistance, read.currentAltitude, read.maxAltitude,
                        read.minAltitude, read.averageSpeed, read.maxSpeed}, 0);
        assertEquals("0:35:00", read.elapsedTime);
        assertEquals(true, read.isPaused);
        assertEquals(false, read.isAutoPaused);
        assertEquals(55.5, read.powerWatts, 0);
        assertEquals(140.5, read.totalCalories, 0);
        assertEquals(4000, read.stepCount);
        assertEquals("13:20", read.currentPace);
        assertEquals("14:17", read.avgPace);
    }

    @Test
    public void liveStatsLabelAndFormatEachType() {
        LiveStatsData stats = new LiveStatsData(app);
        // With no step-counter sensor the types shown are 1, 4 and 3.
        assertArrayEquals(new int[]{1, 4, 3}, stats.updateDataTypes());
        FitnessActivityParcelable live = new FitnessActivityParcelable();
        live.totalDistance = 9900;
        live.currentSpeed = 5.55f;
        live.maxAltitude = 100.9f;
        assertArrayEquals(new String[]{"Distance(km)", "9.90"}, stats.getDataValues(3, live));
        live.totalDistance = 12_345;
        // 9900 m shows as 9.90 with two decimals; 12 345 m as 12.3 with one.
        assertArrayEquals(new String[]{"Distance(km)", "12.3"}, stats.getDataValues(3, live));
        // Type 6: 100.9 m is cut to 100, not rounded.
        assertArrayEquals(new String[]{"Max altitude(m)", "100"}, stats.getDataValues(6, live));
        // An unknown type, 99, formats like type 1.
        assertArrayEquals(stats.getDataValues(1, live), stats.getDataValues(99, live));

        SettingsUtils.saveUnitsSetting(app, SettingsUtils.SETTINGS_FEET);
        // Saving the setting is not enough; the app's cached preferences are refreshed before the
        // stats read them.
        app.updateGlobalPreferences();
        // 5.55 km/h divided by about 1.609 gives 3.45 mph, shown as 3.4; below, 100.9 m times
        // about 3.281 gives 331 ft.
        assertArrayEquals(new String[]{"Speed(mph)", "3.4"}, stats.getDataValues(1, live));
        assertArrayEquals(new String[]{"Max altitude(ft)", "331"}, stats.getDataValues(6, live));

        addStepSensor();
        // Once a step-counter sensor exists, the first type shown becomes 10.
        assertEquals(10, stats.updateDataTypes()[0]);
    }
}
