package com.norvitia.pedometerwalking;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.fragments.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would, with the test doing only Android's part: granting permissions,
 * creating FitnessActivityService when MainActivity starts it and handing its binder to the bind,
 * feeding GPS fixes and step-sensor events, and letting the clock run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected NorvitiaWalkingApplication app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FitnessActivityService service;
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    private long fixTime = 1_000_000_000L;
    private Sensor stepCounter;

    @Before
    public void resetSingletons() throws Exception {
        // The app's singletons outlive a test; each test starts with a fresh database and
        // broadcast manager, as a fresh install would.
        clearStatic(DatabaseHelper.class, "sInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        app = (NorvitiaWalkingApplication) RuntimeEnvironment.getApplication();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof DatabaseHelper)
            ((DatabaseHelper) field.get(null)).close();
        field.set(null, null);
    }

    protected DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    protected void addStepSensor() {
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(stepCounter);
    }

    /** The user launches the app and grants the location permission. */
    protected MainActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return open();
    }

    /** The launcher starts MainActivity. */
    protected MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        activity = controller.get();
        idle();
        return activity;
    }

    /** AppCompat keeps live activities in a static list that a later test's night mode reaches. */
    @After
    public void closeActivities() {
        for (ActivityController<MainActivity> launch : launched)
            launch.close();
    }

    /** Taps Start. */
    protected void start() {
        startsService(activity.findViewById(R.id.fragment_controls_start_button));
    }

    /**
     * Taps a button that starts and binds FitnessActivityService; Android then creates the
     * service, delivers the start and serves its binder to the bind.
     */
    protected void startsService(View button) {
        service = Robolectric.buildService(FitnessActivityService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitnessActivityService.class), service.onBind(null));
        button.performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FitnessActivityService.class.getName(), started.getComponent().getClassName());
        // Called directly: the controller's create would run the service's first tick before
        // the start, where Android runs onCreate and onStartCommand back to back.
        service.onCreate();
        service.onStartCommand(started, 0, 1);
        idle();
    }

    protected void touchStop(int action) {
        activity.findViewById(R.id.fragment_controls_stop_button).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds the Stop button until its bar fills. */
    protected void holdStop() {
        touchStop(MotionEvent.ACTION_DOWN);
        seconds(5);
    }

    /** Android stops the service that the activity stopped. */
    protected void serviceStopped() {
        assertEquals(FitnessActivityService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
    }

    protected void tab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        idle();
    }

    protected Fragment visibleFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG);
    }

    protected Dialog dialog(Fragment host, String tag) {
        return ((DialogFragment) host.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    protected AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected MapFragment mapPage() {
        for (Fragment page : visibleFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof MapFragment)
                return (MapFragment) page;
        }
        throw new AssertionError("no map page");
    }

    protected GoogleMap map() throws Exception {
        Field map = MapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(mapPage());
    }

    /** The service ignores the first six fixes, as a GPS warms up. */
    protected void warmUpGps(double lat, double lng) {
        for (int i = 0; i < 6; i++)
            fix(lat, lng);
    }

    /** A GPS fix two seconds after the previous one. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(100);
        location.setTime(fixTime += 2000);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    protected void steps(float counterValue) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{counterValue})
                        .setTimestamp(fixTime).build());
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the service's one-second timer run. */
    protected void seconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
