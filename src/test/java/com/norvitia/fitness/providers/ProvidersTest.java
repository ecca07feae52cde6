/*
 * Unit tests of each provider with hand-made fixes and readings: speed smoothing and its rise cap,
 * distance and elapsed time across pauses, step counts across pauses and restores, auto-pause by
 * quiet polls, calories, elevation extremes, pace strings and the accelerometer step detector.
 * Robolectric supplies Location, sensor events and the application context.
 */
package com.norvitia.fitness.providers;

import android.hardware.Sensor;
import android.location.Location;

import com.norvitia.pedometerwalking.utils.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Calendar;

import static com.norvitia.fitness.models.Tracks.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final float LEG = 111.2f; // metres in 0.001 degrees of latitude at 51 N

    /**
     * A fix at longitude 0 with a device-reported speed in m/s.
     */
    private static Location moving(double lat, long time, float speedMS) {
        Location location = point(lat, 0, time);
        location.setSpeed(speedMS);
        return location;
    }

    @Test
    public void speedIsSmoothedAndRisesAtMost2KmhAFix() {
        SpeedProvider speed = new SpeedProvider();
        // A first fix has nothing to measure from, so speed stays 0.
        speed.calculateCurrentSpeed(point(51.0, 0, 0));
        assertEquals(0, speed.getCurrentSpeed(), 0);
        // 111 m in 10 s reads 40 km/h: capped to 0 + 2, then smoothed to 2 * 0.4.
        speed.calculateCurrentSpeed(point(51.001, 0, 10_000));
        assertEquals(0.8f, speed.getCurrentSpeed(), 1e-4);
        speed.calculateCurrentSpeed(point(51.002, 0, 20_000));
        // Next reading capped at 0.8 + 2 = 2.8, then 0.8 × 0.6 + 2.8 × 0.4 = 1.6.
        assertEquals(0.8f * 0.6f + 2.8f * 0.4f, speed.getCurrentSpeed(), 1e-4);
        // Standing still: drops are not capped.
        speed.calculateCurrentSpeed(point(51.002, 0, 30_000));
        // Zero new distance: 1.6 × 0.6 = 0.96, and the maximum stays the 1.6 reached before.
        assertEquals(1.6f * 0.6f, speed.getCurrentSpeed(), 1e-4);
        assertEquals(1.6f, speed.getMaxSpeed(), 1e-4);
        // A fix less than a second later leaves the speed as it was.
        speed.calculateCurrentSpeed(point(51.002, 0, 30_500));
        assertEquals(1.6f * 0.6f, speed.getCurrentSpeed(), 1e-4);

        speed.resetSpeed();
        assertEquals(0, speed.getCurrentSpeed(), 0);
        // 1000 m over 600 s is 1.667 m/s, 6 km/h; the maximum then reads 6, above the earlier 1.6.
        assertEquals(6f, speed.getAverageSpeed(1000, 600), 1e-4);
        assertEquals(6f, speed.getMaxSpeed(), 1e-4);
        // Zero seconds gives 0 rather than a division by zero.
        assertEquals(0f, speed.getAverageSpeed(1000, 0), 0);
    }

    @Test
    public void distanceSkipsTheStretchAcrossAPause() {
        DistanceProvider distance = new DistanceProvider();
        distance.calculateTotalDistance(point(51.000, 0, 0));
        distance.calculateTotalDistance(point(51.001, 0, 0));
        assertEquals(LEG, distance.getTotalDistance(), 0.5);
        distance.unPauseDistanceProvider();
        // After the unpause, 51.010 is only a new baseline, so the 0.009 degrees travelled across
        // the pause add nothing.
        distance.calculateTotalDistance(point(51.010, 0, 0));
        assertEquals(LEG, distance.getTotalDistance(), 0.5);
        distance.calculateTotalDistance(point(51.011, 0, 0));
        // One more leg after the baseline: two legs in all.
        assertEquals(2 * LEG, distance.getTotalDistance(), 1);
    }

    @Test
    public void elapsedTimeLeavesOutPauses() {
        long now = Calendar.getInstance().getTimeInMillis();
        TimeProvider time = new TimeProvider();
        // Started 100 s ago with 40 s paused: 60 s, shown as 0:01:00.
        time.setStartTimeMS(now - 100_000);
        time.setTotalPausedTimeMS(40_000);
        time.calculateElapsedSeconds();
        assertEquals(60, time.getElapsedSecs());
        assertEquals("0:01:00", time.getElapsedTimeString());

        time.pauseTimeProvider();
        // A pause begun 30 s ago freezes the count at 60.
        time.setCurrentPauseStartTimeMS(now - 30_000);
        time.calculateElapsedSeconds();
        assertEquals(60, time.getElapsedSecs());
        time.unPauseTimeProvider();
        time.calculateElapsedSeconds();
        // On unpausing, those 30 s join the paused total: 100 - 70 = 30.
        assertEquals(30, time.getElapsedSecs());
    }

    @Test
    public void stepsLeaveOutPausedStepsAndKeepRestoredOnes() {
        StepsProvider steps = new StepsProvider();
        steps.newStepsDataReceived(5000);
        // The first reading sets the baseline, so 5100 - 5000 = 100 steps.
        steps.newStepsDataReceived(5100);
        assertEquals(100, steps.getStepCount());
        steps.pauseStepsProvider();
        steps.newStepsDataReceived(5150);
        assertEquals(100, steps.getStepCount());
        steps.unPauseStepsProvider();
        steps.newStepsDataReceived(5200);
        // The 50 steps read while paused are left out: 100 plus the 50 from 5150 to 5200.
        assertEquals(150, steps.getStepCount());

        StepsProvider restored = new StepsProvider();
        restored.setInitialSteps(40);
        restored.setStepCount(40);
        // Restored with 40 steps, the first reading 9000 is only a baseline; 9010 adds 10.
        restored.newStepsDataReceived(9000);
        assertEquals(40, restored.getStepCount());
        restored.newStepsDataReceived(9010);
        assertEquals(50, restored.getStepCount());

        // Paused before the first reading: the pause starts at that reading.
        StepsProvider pausedFirst = new StepsProvider();
        pausedFirst.pauseStepsProvider();
        pausedFirst.newStepsDataReceived(100);
        pausedFirst.newStepsDataReceived(130);
        pausedFirst.unPauseStepsProvider();
        pausedFirst.newStepsDataReceived(150);
        // The 30 steps from 100 to 130 fall in the pause; only 130 to 150 counts, giving 20.
        assertEquals(20, pausedFirst.getStepCount());
    }

    @Test
    public void autoPauseAfterMoreThanSevenQuietPolls() {
        AutoPauseProvider autoPause = new AutoPauseProvider();
        for (int i = 0; i < 7; i++) {
            autoPause.newSpeedReceived(1.5f);
            assertFalse(autoPause.isAutoPaused());
        }
        // All seven readings of 1.5 stay unpaused; the next check turns auto-pause on.
        assertTrue(autoPause.isAutoPaused());
        autoPause.newSpeedReceived(1.6f);
        // A reading of 1.6 ends the pause, so 1.5 counts as quiet and 1.6 does not.
        assertFalse(autoPause.isAutoPaused());
        for (int i = 0; i < 7; i++)
            autoPause.isAutoPaused();
        autoPause.newStepsReceived();
        // Seven checks with no new data, then a step, after which auto-pause is off.
        assertFalse(autoPause.isAutoPaused());
    }

    @Test
    public void caloriesCountFromTheSecondFixAndSkipAPause() {
        CalorieProvider calories = new CalorieProvider(80);
        calories.calculateCalories(moving(51.0, 0, 1));
        // The first fix is only a baseline.
        assertEquals(0, calories.getTotalCalories(), 0);
        // 1 m/s for 60 s at 80 kg: VO2 9.5 ml/kg/min, 9.5 * 80 * 0.005 = 3.8 kcal.
        calories.calculateCalories(moving(51.001, 60_000, 1));
        assertEquals(3.8, calories.getTotalCalories(), 1e-9);
        assertEquals(95 * 9.81 * 0.006 + 0.2, calories.getPowerWatts(), 1e-9);

        calories.setPaused(true);
        // While paused, power reads 0.
        assertEquals(0, calories.getPowerWatts(), 0);
        calories.unPauseCalorieProvider();
        calories.calculateCalories(moving(51.01, 600_000, 1));
        // After the unpause the fix 540 s later is only a baseline, so the total stays 3.8.
        assertEquals(3.8, calories.getTotalCalories(), 1e-9);
        calories.calculateCalories(moving(51.011, 660_000, 1));
        // The next 60 s at 1 m/s adds another 3.8.
        assertEquals(7.6, calories.getTotalCalories(), 1e-9);
    }

    @Test
    public void elevationKeepsInitialMinimumAndMaximum() {
        ArrayList<Location> track = new ArrayList<>();
        // The provider reads the list it was given; each call follows one appended fix.
        ElevationProvider elevation = new ElevationProvider(track);
        for (double altitude : new double[]{100, 120, 90, 95}) {
            Location location = point(51, 0, 0);
            location.setAltitude(altitude);
            track.add(location);
            elevation.calculateElevations();
        }
        assertEquals(100, elevation.getInitialAltitude(), 0);
        assertEquals(120, elevation.getMaxAltitude(), 0);
        assertEquals(90, elevation.getMinAltitude(), 0);
        // Initial is the first altitude, 100; max 120 and min 90 over all four; current is the
        // last, 95.
        assertEquals(95, elevation.getCurrentAltitude(), 0);
    }

    @Test
    public void paceIsMinutesPerUnitOfDistance() {
        PaceProvider metric = new PaceProvider(RuntimeEnvironment.getApplication());
        metric.calculateCurrentPace(12);
        assertEquals("5:00", metric.getCurrentPace());
        // 12 km/h is 60 / 12 = 5 minutes a kilometre; an average of 6 km/h gives 10:00.
        assertEquals("10:00", metric.getAveragePace(6));
        metric.calculateCurrentPace(0);
        assertEquals("0", metric.getCurrentPace());
        // Zero speed gives the string "0" rather than a pace.
        assertEquals("0", metric.getAveragePace(0));

        SettingsUtils.saveUnitsSetting(RuntimeEnvironment.getApplication(), SettingsUtils.SETTINGS_FEET);
        PaceProvider imperial = new PaceProvider(RuntimeEnvironment.getApplication());
        imperial.calculateCurrentPace(12);
        // 12 km/h is about 7.46 mph: 60 / 7.46 = 8.05 minutes, 8 min 2.8 s, shown as 8:02 with the
        // seconds cut.
        assertEquals("8:02", imperial.getCurrentPace());
    }

    private static int stepsIn(StepDetector detector, Sensor sensor, int cycles) {
        int found = 0;
        for (int i = 0; i < cycles; i++) {
            // Each cycle swings z 15 above and 15 below 9.8 and back; a true return from
            // updateAccel counts one step.
            for (float z : new float[]{9.8f, 24.8f, 9.8f, -5.2f}) {
                if (detector.updateAccel(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{0, 0, z}).build()))
                    found++;
            }
        }
        return found;
    }

    @Test
    public void stepDetectorCountsSwingsAboveTheSensitivity() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        StepDetector sensitive = new StepDetector();
        sensitive.setSensitivity(10);
        // One step a swing cycle, once a first swing has set the size to match.
        assertEquals(9, stepsIn(sensitive, accelerometer, 10));

        StepDetector dull = new StepDetector();
        dull.setSensitivity(50);
        // At sensitivity 50 the same swings find no steps.
        assertEquals(0, stepsIn(dull, accelerometer, 10));

        StepDetector other = new StepDetector();
        other.setSensitivity(10);
        // Events from a magnetic-field sensor are ignored entirely.
        assertEquals(0, stepsIn(other, ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), 10));
    }
}
