package com.norvitia.fitness.models;

import android.content.Context;
import android.location.Location;

import com.norvitia.fitness.providers.AutoPauseProvider;
import com.norvitia.fitness.providers.CalorieProvider;
import com.norvitia.fitness.providers.DistanceProvider;
import com.norvitia.fitness.providers.ElevationProvider;
import com.norvitia.fitness.providers.PaceProvider;
import com.norvitia.fitness.providers.SpeedProvider;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitness.providers.TimeProvider;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.norvitia.pedometerwalking.utils.UnitConversions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FitnessActivity {
    /**
     * Creates a new track instance and manages the flow of the recording.
     * Data such as speed, distance, calories are calculated in individual classes and managed here.
     * Tracks can be saved into or discarded from database.
     * Periodically saves current track data to preferences so that it can be recovered.
     */

    private boolean autoPaused = false;
    private boolean isUnPaused = false;
    private static final int RECOVER_SAVE_INTERVAL = 30;

    private ArrayList<Location> allLocations;
    public ArrayList<LatLngWithPause> allLatLngs;
    private Location lastRealLocation;

    private DatabaseHelper dbHelper;
    private FitnessActivityData trackToRecover;
    private FitnessActivityParcelable fitnessActivityParcelable;

    private SpeedProvider speedProvider;
    private ElevationProvider elevationProvider;
    private CalorieProvider calorieProvider;
    private StepsProvider stepsProvider;
    private TimeProvider timeProvider;
    private DistanceProvider distanceProvider;
    private AutoPauseProvider autoPauseProvider;
    private PaceProvider paceProvider;

    private final LiveStatsData liveStatsData;
    private Context context;
    private boolean isPaused;
    private boolean autoPauseONSetting;

    FitnessActivity(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        trackToRecover = new FitnessActivityData();

        allLocations = new ArrayList<>();
        speedProvider = new SpeedProvider();
        elevationProvider = new ElevationProvider(allLocations);
        calorieProvider = new CalorieProvider(dbHelper.getUserWeight());
        stepsProvider = new StepsProvider();
        timeProvider = new TimeProvider();
        distanceProvider = new DistanceProvider();
        autoPauseProvider = new AutoPauseProvider();
        paceProvider = new PaceProvider(context);

        autoPauseONSetting = SettingsUtils.getAutoPauseOn(context);
        liveStatsData = new LiveStatsData(context);
    }

    /*
     * Starts the track recording.
     * Checks if recording was interrupted - if so retrieves all track data from last save point
     * and counts the time since then as paused time.
     */
    void launchFitnessActivity() {
        // When the recover flag is still set, the previous recording was interrupted, so the
        // stored track is resumed instead of creating a new database row.
        if (SettingsUtils.getPrefsRecoverRecording(context)) {
            recoverTrackData();
        }else {
            timeProvider.initTimeProvider();
            distanceProvider.setTotalDistance(0);

            long time = Calendar.getInstance().getTimeInMillis();
            dbHelper.createTrackDBRow(time);
            trackToRecover = new FitnessActivityData();
            // The id comes from the row just created, so createTrackDBRow must run before this
            // line.
            trackToRecover.trackId = dbHelper.tripID;
            stepsProvider.setInitialSteps(0);
            // allLatLngs is only created here or in recoverTrackData, so newLocationReceived must
            // not run before launchFitnessActivity.
            allLatLngs = new ArrayList<>();
        }

        isPaused = false;
        autoPaused = false;
        ((NorvitiaWalkingApplication) context).isRecording = true;
        // Setting the flag and saving the track id at once means a crash from here on resumes this
        // track at the next launch.
        SettingsUtils.setPrefsRecoverRecording(context, true);
        SettingsUtils.setPrefsRecoverTrackData(context, trackToRecover);
    }

    void unPauseRecording() {
        isPaused = false;
        // The providers stay paused while an auto pause is still on; it resumes them itself.
        if (!autoPaused)
            unPauseProviders();
    }

    private void unAutoPauseRecording(){
        autoPaused = false;
        // A manual pause made during the auto pause holds until the user resumes.
        if (!isPaused)
            unPauseProviders();
    }

    private void unPauseProviders() {
        // Marks the next accepted location as the first after a pause, so the database row, the
        // map point and the distance and calorie providers can treat the gap as a break.
        isUnPaused = true;
        timeProvider.unPauseTimeProvider();
        stepsProvider.unPauseStepsProvider();
        calorieProvider.setPaused(false);
    }

    void pauseRecording() {
        isPaused = true;
        // Already paused by an auto pause, whose start time and steps are kept.
        if (!autoPaused)
            pauseProviders();
    }

    void setAutoPause() {
        // Auto pause is never applied when the setting is off; the setting is read only once, in
        // the constructor.
        if(!autoPauseONSetting) return;
        // A manual pause takes precedence, and a second auto pause would pause the providers
        // twice.
        if (!isPaused && !autoPaused) {
            autoPaused = true;
            pauseProviders();
        }
    }

    private void pauseProviders() {
        timeProvider.pauseTimeProvider();
        stepsProvider.pauseStepsProvider();
        calorieProvider.setPaused(true);
    }

    /*
     * Called when a new location is received.
     * Sends location to all providers for calculations and saves it to the database.
     * Both only take place if not currently paused.
     */
    void newLocationReceived(Location modifiedLocation) {
        if(modifiedLocation == null){
            return;
        }
        // The last location is kept even while paused, so the map still shows the current
        // position.
        lastRealLocation = modifiedLocation;

        if (!isPaused) {
            speedProvider.calculateCurrentSpeed(modifiedLocation);
            paceProvider.calculateCurrentPace(speedProvider.getCurrentSpeed());
            autoPauseProvider.newSpeedReceived(speedProvider.getCurrentSpeed());
            dbHelper.insertIntoDBCurrentLocation(modifiedLocation, isUnPaused);

            LatLngWithPause currentLatLngToAdd = new LatLngWithPause();
            currentLatLngToAdd.latLng = new LatLng(modifiedLocation.getLatitude(), modifiedLocation.getLongitude());
            currentLatLngToAdd.isUnpaused = isUnPaused;
            allLatLngs.add(currentLatLngToAdd);

            // Speed is stored in the Location in m/s, converted from the km/h smoothed value, so
            // later providers read the adjusted speed rather than the raw GPS one.
            modifiedLocation.setSpeed(UnitConversions.convertKMHtoMS(speedProvider.getCurrentSpeed()));
            // Distance and calories are resumed only when the first new location arrives, so the
            // distance covered during the pause is not counted.
            if (isUnPaused) {
                distanceProvider.unPauseDistanceProvider();
                calorieProvider.unPauseCalorieProvider();
            }
            allLocations.add(modifiedLocation);
            // Cleared only after the flag has been written to the database and the map list, so
            // exactly one point per resume is marked.
            isUnPaused = false;
            distanceProvider.calculateTotalDistance(modifiedLocation);
            // The elevation provider shares the allLocations list, so the location must be added
            // before this call.
            elevationProvider.calculateElevations();
            calorieProvider.calculateCalories(modifiedLocation);
        }
    }

    /**
     * sends step count update to steps provider.
     * also sends to auto pause provider to check for pause/unpause
     */
    void newStepsReceived(int newSteps) {
        stepsProvider.newStepsDataReceived(newSteps);
        autoPauseProvider.newStepsReceived();
    }

    /**
     * Saves all relevant data to SharedPreferences, from which it can be recovered later.
     * Recorded every [RECOVER_SAVE_INTERVAL] seconds.
     */
    private void saveTrackDataToRecover() {
        // Some providers can return null before any data has arrived; the save is then skipped and
        // retried at the next interval.
        try {
            trackToRecover.totalDistance = distanceProvider.getTotalDistance();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();
            trackToRecover.totalPausedTime = timeProvider.getTotalPausedTimeMS();
            trackToRecover.startTimestamp = timeProvider.getStartTimeMS();
            trackToRecover.recoverSaveTimestamp = Calendar.getInstance().getTimeInMillis();
            trackToRecover.maxSpeed = speedProvider.getMaxSpeed();
            trackToRecover.stepCount = stepsProvider.getStepCount();
            trackToRecover.initialAltitude = elevationProvider.getInitialAltitude();
            trackToRecover.maxAltitude = elevationProvider.getMaxAltitude();
            trackToRecover.minAltitude = elevationProvider.getMinAltitude();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();
            SettingsUtils.setPrefsRecoverTrackData(context, trackToRecover);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Called when a new track has been started and there is data in preferences that needs recovering.
     * Gets the saved data from preferences and the track points from the database and populates
     * the providers so that the track can be continued.
     */
    private void recoverTrackData() {
        // Track points come from the database while the totals come from preferences, so both must
        // refer to the same trackId.
        trackToRecover = SettingsUtils.getPrefsRecoverTrackData(context);
        ArrayList<Location> allRecoveredLocations = dbHelper.getTrackLocations(trackToRecover.trackId);
        allLatLngs = dbHelper.getTrackLatLngsWithPause(trackToRecover.trackId);

        dbHelper.tripID = trackToRecover.trackId;
        distanceProvider.setTotalDistance(trackToRecover.totalDistance);
        timeProvider.setStartTimeMS(trackToRecover.startTimestamp);
        // The time between the last save and now is counted as paused time; for example, a save at
        // 10:00:00 and a resume at 10:05:00 add 300000 ms to the paused total.
        long currentTimeFromRecoverTimestamp = Calendar.getInstance().getTimeInMillis() - trackToRecover.recoverSaveTimestamp;
        long newPausedTime = trackToRecover.totalPausedTime + currentTimeFromRecoverTimestamp;
        timeProvider.setTotalPausedTimeMS(newPausedTime);
        timeProvider.setCurrentPauseStartTimeMS(Calendar.getInstance().getTimeInMillis());
        // The first location after recovery is treated as a resume, so no distance is added across
        // the gap.
        isUnPaused = true;
        allLocations.addAll(allRecoveredLocations);
        speedProvider.setMaxSpeed((float) trackToRecover.maxSpeed);
        elevationProvider.setInitialAltitude(trackToRecover.initialAltitude);
        elevationProvider.setMaxAltitude(trackToRecover.maxAltitude);
        elevationProvider.setMinAltitude(trackToRecover.minAltitude);
        calorieProvider.setTotalCalories(trackToRecover.totalCalories);
        stepsProvider.setStepCount(trackToRecover.stepCount);
        // Both are set to the saved count, which lets the steps provider continue counting from
        // that value rather than from zero.
        stepsProvider.setInitialSteps(trackToRecover.stepCount);
    }

    /**
     * Called when the track is finished.
     * Gathers various data sets and sends compiled package to database manager for insertion into db.
     */
    void saveTrackToDatabase() {
        // Clearing the recover flag first keeps a finished track from being resumed if saving
        // fails later.
        SettingsUtils.setPrefsRecoverRecording(context, false);
        SettingsUtils.setPrefsRecoverTrackID(context, -1L);
        ((NorvitiaWalkingApplication) context).isRecording = false;

        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String finishTimeString = formatter.format(currentDate.getTime());

        FitnessActivityData dataToSave = new FitnessActivityData();
        dataToSave.avgSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs());
        dataToSave.totalDistance = distanceProvider.getTotalDistance();
        dataToSave.elapsedTime = timeProvider.getElapsedTimeString();
        dataToSave.maxSpeed = speedProvider.getMaxSpeed();
        dataToSave.maxAltitude = elevationProvider.getMaxAltitude();
        dataToSave.minAltitude = elevationProvider.getMinAltitude();
        dataToSave.initialAltitude = elevationProvider.getInitialAltitude();
        dataToSave.finalAltitude = elevationProvider.getCurrentAltitude();
        dataToSave.finishTime = finishTimeString;
        dataToSave.totalCalories = calorieProvider.getTotalCalories();
        dataToSave.elapsedSeconds = (int) timeProvider.getElapsedSecs();
        dataToSave.finishTimestamp = currentDate.getTimeInMillis();
        dataToSave.stepCount = stepsProvider.getStepCount();

        dbHelper.saveTrackData(dataToSave);
        // -1 marks that no track is in progress.
        dbHelper.tripID = -1;
    }

    void discardTrack() {
        SettingsUtils.setPrefsRecoverRecording(context, false);
        SettingsUtils.setPrefsRecoverTrackID(context, -1L);
        ((NorvitiaWalkingApplication) context).isRecording = false;

        // The row for the unfinished track and its points are removed using the current tripID,
        // which must still be set at this point.
        dbHelper.clearUnfinishedTrackFromDatabase(dbHelper.tripID);
    }

    /**
     * Updates data from various providers into a package for the UI elements and the map
     */
    FitnessActivityParcelable getUpdatedData() {
        // While paused the elapsed time is not advanced, so the average speed and pace stay
        // frozen.
        if (!isPaused) {
            timeProvider.calculateElapsedSeconds();
        }

        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentLocation = this.lastRealLocation;
        fitnessActivityParcelable.totalDistance = distanceProvider.getTotalDistance();
        fitnessActivityParcelable.averageSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs());
        fitnessActivityParcelable.elapsedTime = timeProvider.getElapsedTimeString();
        fitnessActivityParcelable.currentPace = paceProvider.getCurrentPace();
        fitnessActivityParcelable.avgPace = paceProvider.getAveragePace(speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs()));

        fitnessActivityParcelable.currentSpeed = speedProvider.getCurrentSpeed();
        fitnessActivityParcelable.maxSpeed = speedProvider.getMaxSpeed();
        fitnessActivityParcelable.currentPace = paceProvider.getCurrentPace();

        fitnessActivityParcelable.currentAltitude = elevationProvider.getCurrentAltitude();
        fitnessActivityParcelable.maxAltitude = elevationProvider.getMaxAltitude();
        fitnessActivityParcelable.minAltitude = elevationProvider.getMinAltitude();
        fitnessActivityParcelable.initialAltitude = elevationProvider.getInitialAltitude();

        fitnessActivityParcelable.totalCalories = calorieProvider.getTotalCalories();
        fitnessActivityParcelable.powerWatts = calorieProvider.getPowerWatts();

        fitnessActivityParcelable.stepCount = stepsProvider.getStepCount();
        fitnessActivityParcelable.isPaused = isPaused;
        fitnessActivityParcelable.isAutoPaused = autoPaused;

        //recovery
        if (timeProvider.getElapsedSecs() % RECOVER_SAVE_INTERVAL == 0) {
            saveTrackDataToRecover();
        }
        //autoPause
        if (autoPauseProvider.isAutoPaused()) {
            // The provider's result is compared with the local flag, so pausing and resuming each
            // happen only once when the state changes.
            if (!autoPaused) {
                setAutoPause();
            }
        } else if (autoPaused) {
            unAutoPauseRecording();

        }

        return fitnessActivityParcelable;
    }

    /**
     * Builds the notification message to keep track of while phone is in pocket
     */
    String getNotificationMsg() {
        String[] dataRow = new String[3];
        for (int i = 0; i < 3; i++) {
            int type = liveStatsData.updateDataTypes()[i];
            // Reads the package built by the last getUpdatedData call; before the first call that
            // value is null.
            String[] dataValues = liveStatsData.getDataValues(type, fitnessActivityParcelable);
            dataRow[i] = dataValues[0] + ":   " + dataValues[1];
        }
        return dataRow[0] + System.getProperty("line.separator") + dataRow[1] + System.getProperty("line.separator") + dataRow[2];
    }

    // resets current speed and pace when the GPS fix is lost
    public void setGPSFix(boolean gpsFix) {
        if (!gpsFix) {
            // Without a fix the last speed would otherwise keep showing; distance and the totals
            // are left unchanged.
            speedProvider.resetSpeed();
            paceProvider.resetPace();
        }
    }
}
