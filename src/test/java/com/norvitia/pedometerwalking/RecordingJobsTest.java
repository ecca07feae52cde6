/*
 * Runs whole recording sessions end to end. AppTest helpers start recording, feed GPS fixes and
 * step-sensor readings, advance the clock and hold or touch the stop button. The tests then read
 * the home tiles, timer, status text, map, notification and database. Every walk calls warmUpGps
 * before its first fix, and each 0.001 degree step north is about 111.2 m, so expected distances
 * are counts of those legs. Step counts are differences between sensor readings, and readings
 * taken while paused only move the baseline. Stopping, exiting and recovery each go through a
 * tagged dialog whose button decides whether the track is kept.
 */
package com.norvitia.pedometerwalking;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitness.models.Tracks;
import com.norvitia.pedometerwalking.activities.ActivityResultsActivity;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingJobsTest extends AppTest {

    /**
     * Reads one part of a stat tile, its value or its units.
     */
    private String tile(int tile, int part) {
        return text(activity.findViewById(tile), part);
    }

    private String status() {
        return text(R.id.fragment_fitness_activity_status_text);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void recordAWalk() throws Exception {
        addStepSensor();
        launch();
        start();
        warmUpGps(51.0, 0.0);
        // The first reading only sets the baseline, so 1150 − 1000 = 150 steps show.
        steps(1000);
        // 0.001 degrees of latitude is about 111.2 m: five legs of it.
        for (int i = 0; i <= 5; i++)
            fix(51.0 + i * 0.001, 0.0);
        steps(1150);
        seconds(1);

        assertEquals("Recording", status());
        assertEquals(View.VISIBLE, visibility(R.id.fragment_fitness_activity_gps_on));
        assertEquals(View.INVISIBLE, visibility(R.id.fragment_fitness_activity_gps_off));
        // About a second has passed, so the timer reads 0:00:0 and one digit.
        assertTrue(text(R.id.fragment_fitness_activity_time_text).matches("0:00:0\\d"));
        assertEquals("Steps", tile(R.id.fragment_fitness_activity_data_set_1, R.id.include_fragment_grid_set_units));
        assertEquals("150", tile(R.id.fragment_fitness_activity_data_set_1, R.id.include_fragment_grid_set_value));
        // Six fixes make five legs: 5 × 111.2 = 556 m, shown as 0.56 km.
        assertEquals("0.56", tile(R.id.fragment_fitness_activity_data_set_3, R.id.include_fragment_grid_set_value));
        assertEquals("150", text(R.id.fragment_step_view));
        // One polyline holds all six fixes.
        assertEquals(6, map().polylines.get(0).points.size());
        // Notification id 1 carries the same distance in its expanded text.
        CharSequence notification = shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(1)).getBigText();
        assertTrue(notification.toString().contains("Distance(km):   0.56"));
        assertEquals(View.VISIBLE, visibility(R.id.fragment_controls_stop_button));
        assertEquals(View.GONE, visibility(R.id.fragment_controls_start_button));
    }

    @Test
    public void gpsWarmsUpThenLosesItsFixAfterEightSilentSeconds() throws Exception {
        launch();
        start();
        warmUpGps(51.0, 0.0);
        // After warm-up alone, GPS still shows off and nothing is drawn.
        seconds(1);
        assertEquals(View.VISIBLE, visibility(R.id.fragment_fitness_activity_gps_off));
        assertTrue(map().polylines.isEmpty());

        fix(51.000, 0.0);
        fix(51.001, 0.0);
        // Eight seconds after the last fix, GPS still shows on and the speed tile keeps its value.
        seconds(8);
        assertEquals(View.VISIBLE, visibility(R.id.fragment_fitness_activity_gps_on));
        assertEquals("0.8", tile(R.id.fragment_fitness_activity_data_set_1, R.id.include_fragment_grid_set_value));
        // One more silent second drops the fix: the icon turns off and speed falls to 0.
        seconds(1);
        assertEquals(View.VISIBLE, visibility(R.id.fragment_fitness_activity_gps_off));
        assertEquals("0", tile(R.id.fragment_fitness_activity_data_set_1, R.id.include_fragment_grid_set_value));
    }

    @Test
    public void pauseAndResume() throws Exception {
        addStepSensor();
        launch();
        start();
        warmUpGps(51.0, 0.0);
        steps(1000);
        fix(51.000, 0.0);
        fix(51.001, 0.0);
        // Paused after one 111.2 m leg, with 1000 as the step baseline.
        click(R.id.fragment_controls_pause_button);
        seconds(1);
        assertEquals("Paused", status());
        // While paused, an animation is set on the timer.
        assertNotNull(activity.findViewById(R.id.fragment_fitness_activity_time_text).getAnimation());
        assertEquals(View.VISIBLE, visibility(R.id.fragment_controls_resume_button));

        // Walking on while paused counts neither steps nor distance.
        steps(1100);
        fix(51.010, 0.0);
        seconds(1);
        // While paused, the position shows as a marker and the line is not extended.
        assertTrue(map().markers.get(0).visible);

        click(R.id.fragment_controls_resume_button);
        // The jump from 51.001 to 51.011 is not counted; only the leg 51.011 → 51.012 adds 111.2
        // m.
        fix(51.011, 0.0);
        fix(51.012, 0.0);
        steps(1130);
        seconds(1);

        assertEquals("Recording", status());
        // 1130 − 1100 = 30, so the last reading taken while paused became the baseline.
        assertEquals("30", tile(R.id.fragment_fitness_activity_data_set_1, R.id.include_fragment_grid_set_value));
        // 111.2 + 111.2 = 222.4 m, shown as 0.22 km.
        assertEquals("0.22", tile(R.id.fragment_fitness_activity_data_set_3, R.id.include_fragment_grid_set_value));
        GoogleMap map = map();
        // Resuming starts a second polyline whose start cap is the pause icon.
        assertEquals(2, map.polylines.size());
        assertEquals(51.001, map.polylines.get(0).points.get(1).latitude, 1e-9);
        Polyline resumed = map.polylines.get(1);
        assertEquals(2, resumed.points.size());
        assertEquals(51.011, resumed.points.get(0).latitude, 1e-9);
        assertEquals(R.drawable.ic_map_pause, resumed.startCap.bitmapDescriptor.resourceId);

        // Stopping clears the map; a second walk's pause in the same screen shows the marker again.
        holdStop();
        // Two fixes are too little to save without asking; positive discards the walk.
        press((AlertDialog) dialog(visibleFragment(), "NothingToSave"), DialogInterface.BUTTON_POSITIVE);
        serviceStopped();
        start();
        warmUpGps(52.0, 0.0);
        fix(52.000, 0.0);
        click(R.id.fragment_controls_pause_button);
        fix(52.001, 0.0);
        seconds(1);
        // The marker follows the fix taken while paused, at 52.001.
        Marker marker = map().markers.get(0);
        assertTrue(marker.visible);
        assertEquals(52.001, marker.position.latitude, 1e-9);
    }

    @Test
    public void autoPauseWhenNotMoving() {
        SettingsUtils.setAutoPauseOn(app, true);
        addStepSensor();
        launch();
        start();
        steps(1000);
        // Ten seconds with no new step reading triggers the auto pause.
        seconds(10);
        assertEquals("Auto-paused", status());

        // Walking on during a manual pause ends the auto pause but not the manual one.
        click(R.id.fragment_controls_pause_button);
        steps(1100);
        seconds(1);
        steps(1200);
        seconds(1);
        assertEquals("Paused", status());
        // No step counted: 1000 was the baseline and the later readings came while paused.
        assertEquals("0", text(R.id.fragment_step_view));

        click(R.id.fragment_controls_resume_button);
        // 1230 − 1200 = 30, so the last paused reading became the baseline.
        steps(1230);
        seconds(1);
        assertEquals("Recording", status());
        assertEquals("30", text(R.id.fragment_step_view));
    }

    @Test
    public void stopAndSave() {
        launch();
        start();
        warmUpGps(51.0, 0.0);
        // Twelve fixes make eleven legs, about 1223 m, checked within 2 m.
        for (int i = 0; i <= 11; i++)
            fix(51.0 + i * 0.001, 0.0);
        holdStop();
        serviceStopped();

        FitnessActivityData saved = db().getAllTracks().get(0);
        assertEquals(11 * 111.2, db().getTrack(saved.trackId).totalDistance, 2);
        // Saving clears the recovery flag, ends recording and brings back the start button.
        assertFalse(SettingsUtils.getPrefsRecoverRecording(app));
        assertFalse(app.isRecording);
        assertEquals(View.VISIBLE, visibility(R.id.fragment_controls_start_button));
        AlertDialog prompt = latestAlert();
        assertEquals("Track saved. See its results?", text(prompt.getWindow().getDecorView(), android.R.id.message));
        // Positive opens the results of the track just saved.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent results = nextActivity();
        assertEquals(ActivityResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(saved.trackId, results.getLongExtra("tripID", -1));
    }

    /** A walk of two fixes, stopped: too little to save without asking. */
    private AlertDialog stopAShortWalk() {
        launch();
        start();
        warmUpGps(51.0, 0.0);
        fix(51.0, 0.0);
        fix(51.001, 0.0);
        holdStop();
        return (AlertDialog) dialog(visibleFragment(), "NothingToSave");
    }

    @Test
    public void stopWithLittleDataDiscards() {
        // Positive discards, so nothing reaches the database.
        press(stopAShortWalk(), DialogInterface.BUTTON_POSITIVE);
        serviceStopped();
        assertTrue(db().getAllTracks().isEmpty());
    }

    @Test
    public void stopWithLittleDataSavesAnyway() {
        press(stopAShortWalk(), DialogInterface.BUTTON_NEGATIVE);
        serviceStopped();
        // Negative keeps the walk with its single 111.2 m leg.
        assertEquals(111.2, db().getAllTracks().get(0).totalDistance, 1);
    }

    @Test
    public void releasingStopEarlyKeepsRecording() {
        launch();
        start();
        // A 300 ms hold followed by a lift is too short to stop the walk.
        touchStop(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touchStop(MotionEvent.ACTION_UP);
        seconds(2);

        assertTrue(app.isRecording);
        assertEquals(View.GONE, visibility(R.id.activity_main_progress_stop));
        assertEquals(View.VISIBLE, visibility(R.id.fragment_controls_stop_button));

        // A hold that a parent takes over ends with a cancel instead of a lift.
        touchStop(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // ACTION_CANCEL is handled like a lift: the progress hides and the stop button returns.
        touchStop(MotionEvent.ACTION_CANCEL);
        seconds(2);
        assertEquals(View.GONE, visibility(R.id.activity_main_progress_stop));
        assertEquals(View.VISIBLE, visibility(R.id.fragment_controls_stop_button));
    }

    @Test
    public void exitWhileRecordingSaves() {
        launch();
        start();
        warmUpGps(51.0, 0.0);
        fix(51.0, 0.0);
        fix(51.002, 0.0);
        // Back while recording asks through the Exit dialog instead of closing at once.
        activity.onBackPressed();
        idle();

        // Neutral saves; 51.0 to 51.002 is two legs, 222.4 m.
        press((AlertDialog) dialog(visibleFragment(), "Exit"), DialogInterface.BUTTON_NEUTRAL);
        serviceStopped();
        assertTrue(activity.isFinishing());
        assertEquals(222.4, db().getAllTracks().get(0).totalDistance, 1);
    }

    @Test
    public void exitWhileRecordingDiscards() {
        launch();
        start();
        activity.onBackPressed();
        idle();

        // Positive discards the walk and closes the screen.
        press((AlertDialog) dialog(visibleFragment(), "Exit"), DialogInterface.BUTTON_POSITIVE);
        serviceStopped();
        assertTrue(activity.isFinishing());
        assertTrue(db().getAllTracks().isEmpty());
    }

    @Test
    public void exitWhileRecordingContinues() {
        launch();
        start();
        activity.onBackPressed();
        idle();

        // Negative keeps both recording and the screen going.
        press((AlertDialog) dialog(visibleFragment(), "Exit"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(app.isRecording);
    }

    /** What FitnessActivity leaves behind when the app dies 10 minutes into a walk. */
    private long interruptedWalk() {
        long now = Calendar.getInstance().getTimeInMillis();
        // The track starts 600 s ago, and its two points lie 602 s and 62 s before now.
        long id = Tracks.interrupted(db(), now - 600_000,
                Tracks.point(51.0, 0.0, now - 602_000), Tracks.point(51.01, 0.0, now - 62_000));
        FitnessActivityData recover = new FitnessActivityData();
        recover.trackId = id;
        // Totals the recovered walk resumes from; the save time 60 s ago marks where the gap
        // begins.
        recover.totalDistance = 1500;
        recover.stepCount = 40;
        recover.startTimestamp = now - 600_000;
        recover.recoverSaveTimestamp = now - 60_000;
        SettingsUtils.setPrefsRecoverRecording(app, true);
        SettingsUtils.setPrefsRecoverTrackData(app, recover);
        return id;
    }

    @Test
    public void recoverContinues() throws Exception {
        long id = interruptedWalk();
        addStepSensor();
        launch();
        // The recover dialog's positive button restarts the recording service.
        startsService(((AlertDialog) dialog(visibleFragment(), "recover")).getButton(DialogInterface.BUTTON_POSITIVE));
        warmUpGps(51.02, 0.0);
        // The first fix after the gap is only a baseline; the next adds one leg.
        fix(51.02, 0.0);
        fix(51.021, 0.0);
        // 300 is the new baseline, so 310 adds 10 to the restored 40, giving 50.
        steps(300);
        steps(310);
        seconds(1);

        // 1500 m restored + 111.2 m = 1611.2 m, shown as 1.61 km.
        assertEquals("1.61", tile(R.id.fragment_fitness_activity_data_set_3, R.id.include_fragment_grid_set_value));
        assertEquals("50", tile(R.id.fragment_fitness_activity_data_set_1, R.id.include_fragment_grid_set_value));
        // 600 s since the start, less the 60 s since the last save, counted as a pause.
        assertTrue(text(R.id.fragment_fitness_activity_time_text).matches("0:09:0\\d"));
        // Recording keeps writing to the interrupted track's id.
        assertEquals(id, db().tripID);
        GoogleMap map = map();
        // The restored track and the new segment are separate polylines, and the first ends at
        // 51.01.
        assertEquals(2, map.polylines.size());
        assertEquals(51.01, map.polylines.get(0).points.get(1).latitude, 1e-9);
    }

    @Test
    public void recoverDiscards() {
        long id = interruptedWalk();
        launch();
        // Negative clears the recovery prefs, resets the id to -1 and removes the track and its
        // locations.
        press((AlertDialog) dialog(visibleFragment(), "recover"), DialogInterface.BUTTON_NEGATIVE);

        assertFalse(SettingsUtils.getPrefsRecoverRecording(app));
        assertEquals(-1L, SettingsUtils.getPrefsRecoverTrackID(app));
        assertEquals(0, db().getTrackLocations(id).size());
        assertTrue(db().getAllTracks().isEmpty());
    }

    @Test
    public void startWithGpsOffOffersLocationSettings() {
        // With the GPS provider disabled, start brings up a prompt offering location settings.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        start();

        AlertDialog prompt = latestAlert();
        assertEquals("GPS is off. Open the location settings?", text(prompt.getWindow().getDecorView(), android.R.id.message));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void adsStandInsShowNoAd() {
        launch();
        View banner = activity.findViewById(R.id.fragment_fitness_activity_ad_view);
        // The banner stays hidden until recording has run for a second.
        assertEquals(View.GONE, banner.getVisibility());
        start();
        seconds(1);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // No interstitial is ever loaded, so the results open at once.
        activity.onPromptShowActivityResultsClose(true, 7, null);
        Intent results = nextActivity();
        assertEquals(ActivityResultsActivity.class.getName(), results.getComponent().getClassName());
        // The id passed in, 7, goes straight into the results intent.
        assertEquals(7, results.getLongExtra("tripID", -1));
    }
}
