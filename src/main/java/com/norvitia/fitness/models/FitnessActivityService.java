/*
 * Records a workout as an Android service that clients both start and bind to. onStartCommand
 * resets the GPS warm-up count, launches the FitnessActivity model, and registers a GPS listener
 * (or a GPX replay when TEST_MODE is set) plus either the hardware step counter or an
 * accelerometer-based StepDetector. Locations and step totals flow into fitnessActivity. Meanwhile
 * a one-second handler loop started in onCreate ages the GPS fix, broadcasts the model's data
 * through LocalBroadcastManager and refreshes the notification. Bound clients reach the instance
 * through LocalBinder to pause, resume, stop, save or discard.
 */
package com.norvitia.fitness.models;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.providers.NotificationProvider;
import com.norvitia.fitness.providers.StepDetector;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.pedometerwalking.utils.ActivityXMLParser;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

import java.util.Calendar;
import java.util.List;

public class FitnessActivityService extends Service implements SensorEventListener {
    public static final String SERVICE_UPDATE_EVENT_NAME = "com.norvitia.fitzeeewalk.gpsreceived";
    public static final String SERVICE_UPDATE_MODE = "service_update_mode";
    public static final String SERVICE_UPDATE_MODE_START_TRACK = "service_update_mode_start_track";
    public static final String SERVICE_UPDATE_MODE_PAUSE_TRACK = "service_update_mode_pause_track";
    public static final String SERVICE_UPDATE_MODE_RESUME_TRACK = "service_update_mode_resume_track";
    public static final String SERVICE_UPDATE_MODE_STOP_TRACK = "service_update_mode_stop_track";
    public static final String SERVICE_UPDATE_MODE_NEW_DATA = "service_update_mode_new_data";

    public static final String SERVICE_UPDATE_GPS_FIXED = "gps_fixed";
    public static final String SERVICE_UPDATE_FITNESS_ACTIVITY_DATA = "fitness_activity_data";

    /**
     * Passed as minTime to requestLocationUpdates together with a minDistance of 0, so updates are
     * limited by time only.
     */
    public static final long GPS_MIN_TIME = 2000; // the minimum time interval for updates in milliseconds

    private String logMsq = "";

    /**
     * Hands out this very instance, so in-process clients call the public methods below directly
     * instead of sending intents.
     */
    private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {
        public FitnessActivityService getService() {
            return FitnessActivityService.this;
        }
    }

    private LocationListener listener;
    private LocationManager locationManager;

    public FitnessActivity fitnessActivity;
    private NotificationProvider notificationProvider;

    /**
     * Set true only when a location passes the warm-up filter in onLocationReceived, and cleared
     * by updateData once the timeout below is exceeded.
     */
    private boolean gpsFixed = false;

    /**
     * Counted in ticks of the one-second loop: the counter is reset to 0 on each accepted fix, so
     * with 8 the fix is dropped on the ninth tick without a location, about 9 seconds later.
     */
    private int gpsTimeOut = 8; // seconds
    private int secondsSinceLastGPSReceived = 0;

    public void onCreate(){
        notificationProvider = new NotificationProvider(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From API 26 a started service has to enter the foreground promptly, so it starts
            // with an empty-text notification that updateData later refreshes through
            // notificationProvider.
            startForeground(NotificationProvider.NOTIFICATION_UNIQUE_ID, notificationProvider.getNotification("").build());
        }

        fitnessActivity = new FitnessActivity(getApplicationContext());
        // Starting the loop here means NEW_DATA broadcasts begin as soon as the service exists,
        // even before onStartCommand launches the activity.
        runUpdateDataTimer();
    }

    public void unPauseRecording(){
        // The UI hears the new mode before the model changes state; pauseRecording uses the same
        // order.
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_RESUME_TRACK);
        fitnessActivity.unPauseRecording();
    }

    public void pauseRecording(){
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_PAUSE_TRACK);
        fitnessActivity.pauseRecording();
    }

    private Handler updateDataHandler;

    private boolean stopBroadcasts = false;

    /**
     * Runs a timer every one second that broadcasts to UI data provided by fitness activity model
     */
    private void runUpdateDataTimer(){
        // A Handler built with no looper argument binds to the calling thread's looper, so each
        // tick runs on the thread that created the service.
        updateDataHandler = new Handler();
        updateDataHandler.post(new Runnable() {
            @Override
            public void run() {
                updateData();
                // The delay is counted after updateData returns, so ticks slowly drift past exact
                // one-second spacing.
                updateDataHandler.postDelayed(this, 1000);
            }
        });
    }

    public void updateData(){
        // After stopRecording the loop keeps rescheduling itself but does nothing, so neither
        // broadcasts nor notification updates go out.
        if (stopBroadcasts)
            return;

        if (gpsFixed) {
            secondsSinceLastGPSReceived++;
            if (secondsSinceLastGPSReceived > gpsTimeOut){
                gpsFixed = false;
                fitnessActivity.setGPSFix(false);
            }
        }

        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_NEW_DATA);

        notificationProvider.notify(fitnessActivity.getNotificationMsg());

    }

    // Set to true to simulate a track from a gpx file
    // Ignores the location data from GPS on a real device
    private static final boolean TEST_MODE = false;
    /**
     * Replay state: locations comes from ActivityXMLParser.parseGPXFile, and the index cycles
     * through it every 2 seconds.
     */
    private int emulatedLocationIndex;
    private List<Location> locations;
    private Handler emulatorHandler;

    private void emulateGPSReceiver(){
        ActivityXMLParser activityXMLParser = new ActivityXMLParser();
        locations = activityXMLParser.parseGPXFile();
        emulatedLocationIndex = 0;

        emulatorHandler = new Handler();
        emulatorHandler.post(new Runnable() {
            @Override
            public void run() {
                emulateLocation();
                emulatorHandler.postDelayed(this, 2000);
            }
        });
    }

    public void emulateLocation(){
        Location location = locations.get(emulatedLocationIndex);
        //Set the time to now
        location.setTime(Calendar.getInstance().getTimeInMillis());

        onLocationReceived(location);
        emulatedLocationIndex++;
        // Wraps to the start, so the replayed track loops for as long as the service runs.
        if (emulatedLocationIndex >= locations.size())
            emulatedLocationIndex = 0;
    }

    /**
     * The first six fixes after each start command are discarded: the counter stops at 6, and the
     * seventh fix is the first to reach fitnessActivity and set gpsFixed.
     */
    private static final int NUMBER_INITIAL_IGNORED_LOCATIONS = 6;

    private int numberOfLocationsReceived;

    private void onLocationReceived(Location location){
        if (numberOfLocationsReceived < NUMBER_INITIAL_IGNORED_LOCATIONS) {
            numberOfLocationsReceived++;
        }
        else {
            gpsFixed = true;
            // Resetting here restarts the timeout window that updateData counts down.
            secondsSinceLastGPSReceived = 0;
            fitnessActivity.newLocationReceived(location);
        }
    }


    public void stopRecording(){
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_STOP_TRACK);
        // Only the broadcast loop is silenced here; listeners stay registered until onDestroy.
        stopBroadcasts = true;
    }

    // The return value is used to determine how the system should deal with the service,
    // if it is killed due to memory requirements, START_STICKY will cause the service to be restarted and
    // will cause the onStartCommand callback to be executed with a null intent parameter.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start command, so a restarted service discards six more fixes before
        // tracking resumes.
        numberOfLocationsReceived = 0;

        fitnessActivity.launchFitnessActivity();
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_START_TRACK);

        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // In TEST_MODE real fixes are ignored and only the replay feeds
                // onLocationReceived.
                if (!TEST_MODE)
                    onLocationReceived(location);
            }

            @Override
            public void onProviderEnabled(String provider)
            {
                Log.e("TEST", "test");
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }
        };

        if (TEST_MODE)
            emulateGPSReceiver();
        else {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Only the GPS provider is requested; without it a toast is shown, no locations arrive
            // and gpsFixed stays false.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME, 0, listener);
            else
                Toast.makeText(this, "No GPS Provider available. App will not be able to track location.", Toast.LENGTH_LONG).show();

        }

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The hardware step counter is preferred; simpleStepDetector is created only on the
        // accelerometer path, which is the only path that later calls it.
        if (StepsProvider.stepSensorAvailable(this)) {
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            simpleStepDetector = new StepDetector();
            simpleStepDetector.setSensitivity(SettingsUtils.getPedometerSensitivityValue(this));
            sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL);
        }

        return START_STICKY;
    }

    public void saveTrackToDatabase() {
        fitnessActivity.saveTrackToDatabase();
    }

    public void discardTrack(){
        fitnessActivity.discardTrack();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private boolean stepDetected;
    private StepDetector simpleStepDetector;
    private int numSteps;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // TYPE_STEP_COUNTER reports a running total as a float, which is truncated and passed
            // on unchanged.
            float x_step = event.values[0];
            fitnessActivity.newStepsReceived((int)x_step);
        }
        else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepDetected = simpleStepDetector.updateAccel(event);

            if (stepDetected) {
                // The accelerometer path also passes a running total kept by this service from 0,
                // so the model receives cumulative counts on both paths rather than increments.
                numSteps++;
                fitnessActivity.newStepsReceived(numSteps);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SensorManager accel = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Unregistering by listener removes whichever sensor onStartCommand registered.
        accel.unregisterListener(this);
        if (!TEST_MODE) {
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
                notificationProvider.cancelNotifications();
                updateDataHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void broadcastServiceStateToUI(String mode){
        Intent intent = new Intent(SERVICE_UPDATE_EVENT_NAME);
        intent.putExtra(SERVICE_UPDATE_MODE, mode);

        // matches applies a regex, which here acts as plain equality; only NEW_DATA intents carry
        // the data payload and fix flag, while other modes carry just the mode string.
        if (mode.matches(SERVICE_UPDATE_MODE_NEW_DATA)){
            intent.putExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA, fitnessActivity.getUpdatedData());
            intent.putExtra(SERVICE_UPDATE_GPS_FIXED, gpsFixed);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
