/*
 * Hosts the app's main screen and controls the fitness recording service. The bottom navigation
 * swaps the home, history, statistics and settings fragments in one frame. Starting a recording
 * starts the service and binds it. The connection callback fills the shared service field and
 * mBound, which the stop, save, discard, pause and resume paths then use, so those calls need a
 * completed bind first. Answers from the exit, recover and nothing-to-save dialogs come back
 * through the listener methods. A save ends with a prompt that can show an interstitial ad before
 * the results screen opens.
 */
package com.norvitia.pedometerwalking.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.dialogs.AppExitConfirmationDialog;
import com.norvitia.pedometerwalking.dialogs.NothingToSaveDialog;
import com.norvitia.pedometerwalking.dialogs.RecoverTrackDialog;
import com.norvitia.pedometerwalking.fragments.FitnessActivityFragment;
import com.norvitia.pedometerwalking.fragments.HistoryFragment;
import com.norvitia.pedometerwalking.fragments.SettingsFragment;
import com.norvitia.pedometerwalking.fragments.StatisticsFragment;
import com.norvitia.pedometerwalking.utils.AppRater;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity implements
        AppExitConfirmationDialog.OnExitDialogListener,
        RecoverTrackDialog.RecoverDialogListener,
        NothingToSaveDialog.OnNothingToSaveDialogListener {


    /**
     * Request code that marks the location request in onRequestPermissionsResult; any other code
     * is handed to the visible fragment.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 100;
    /**
     * Rebuilt before each start or bind; finalizeRecording stops whichever service this intent
     * last named.
     */
    public Intent gpsServiceIntent;
    /**
     * Set only in onServiceConnected and never cleared here, so after an unbind it still holds the
     * last instance.
     */
    public FitnessActivityService fitnessActivityService;
    /**
     * True from a completed connection until unbindService; it guards every unbind in this class,
     * so no connection is unbound twice.
     */
    public boolean mBound = false;
    /**
     * Every navigation fragment is placed under this tag, which lets the permission callback find
     * the fragment on screen.
     */
    public static final String FRAGMENT_TAG = "visible_fragment";
    /**
     * One connection object serves every bind in this activity, so a single unbindService call
     * releases whichever bind is active.
     */
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to FitnessActivityService, cast the IBinder and get the service instance
            FitnessActivityService.LocalBinder binder = (FitnessActivityService.LocalBinder) service;

            fitnessActivityService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the service's process is lost, not on unbindService, so a
            // normal unbind is tracked by the callers resetting mBound.
            mBound = false;
        }
    };
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Loaded once in onCreate; no later code here requests another ad.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keep screen on.
        Window window = this.getWindow();
        // The flag holds only while this window is on screen, so the display stays awake while a
        // walk is followed here.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar();

        }

        // If the user refuses, onRequestPermissionsResult moves to PermissionDeniedActivity and
        // finishes this activity.
        checkPermission();

        // Must run before the visibility calls below, which use bottomNavigationView and the
        // toolbar that this and the line above assign.
        initBottomMenu();

        // Binding to service

        if (isMyServiceRunning(FitnessActivityService.class)) {

            gpsServiceIntent = new Intent(this, FitnessActivityService.class);
            bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

            updateToolbarAndBottomNavVisibility(false);
        } else {

            // No service is running but the recover flag is set, so an unfinished recording is
            // waiting; the dialog's answer comes back through onRecoverDialogContinueClick or
            // onRecoverDialogDiscardClick.
            if (SettingsUtils.getPrefsRecoverRecording(MainActivity.this)) {
                RecoverTrackDialog recoverTrackDialog = new RecoverTrackDialog();
                recoverTrackDialog.show(getSupportFragmentManager(), "recover");
            }
            updateToolbarAndBottomNavVisibility(true);

        }

        // The ad is requested at start so it can be loaded by the time the results prompt closes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.main_activity_not_now_interstitial_add_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initBottomMenu() {
        //Bottom navigation bar

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setItemHorizontalTranslationEnabled(false);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Stays the current title for rate_us, which replaces neither the fragment
                        // nor the title meaning.
                        CharSequence newTitle = toolbar.getTitle();
                        // Each tap builds a new fragment instance; none is reused from an earlier
                        // tab.
                        switch (item.getItemId()) {
                            case R.id.nav_home:
                                currentFragment = new FitnessActivityFragment();
                                newTitle = getString(R.string.fitness_fragment_title);
                                break;
                            case R.id.nav_my_trips:
                                currentFragment = new HistoryFragment();
                                newTitle = getString(R.string.history_fragment_label);
                                break;
                            case R.id.statistics_activity:
                                currentFragment = new StatisticsFragment();
                                newTitle = getString(R.string.Statistics);
                                break;
                            case R.id.nav_settings:
                                currentFragment = new SettingsFragment();
                                newTitle = getString(R.string.settings_fragment_label);
                                break;
                            // currentFragment is not changed here, so after the store opens the
                            // fragment already shown is committed into the frame again.
                            case R.id.rate_us:
                                AppRater.gotoMarket(MainActivity.this);
                                break;
                            default:
                                currentFragment = new FitnessActivityFragment();
                                newTitle = getString(R.string.fitness_fragment_title);

                                break;
                        }

                        toolbar.setTitle(newTitle);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        ft.replace(R.id.content_frame, currentFragment, FRAGMENT_TAG);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        // Allowing state loss lets the swap go through even after
                        // onSaveInstanceState, at the risk that this change is not restored with
                        // the saved state.
                        ft.commitAllowingStateLoss();

                        return true;
                    }
                });


        // Selecting home runs the listener above, which sets the first fragment and title.
        bottomNavigationView.setSelectedItemId(R.id.nav_home);
    }

    /**
     * false hides both bars with GONE, so they give up their space; true shows them again.
     */
    public void updateToolbarAndBottomNavVisibility(boolean visibility) {
        if (!visibility) {
            bottomNavigationView.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last fragment placed by the navigation listener; onBackPressed gives it to the exit dialog
     * as its target.
     */
    private Fragment currentFragment;


    public void checkPermission() {
        // Below API 23 permissions are granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= 23) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)

                    != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Any result but a grant, including a cancelled request, leads to the denied
                    // screen, and this activity is finished so it does not go on without location.
                    Intent in = new Intent(this, PermissionDeniedActivity.class);
                    startActivity(in);

                    finish();

                }
                return;
            }
            default:
                // The history screen asks for storage through this activity, so the answer is
                // handed on to it.
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)
                        .onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

        // The service was started as well as bound, so unbinding here does not end it; a recording
        // goes on while the activity is stopped.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The application-wide isRecording flag decides. While recording, Back opens a dialog
        // whose choices return through onExitDiscardDialogClick and onExitSaveDialogClick.
        if (((NorvitiaWalkingApplication) getApplication()).isRecording) {
            DialogFragment exitDialog = new AppExitConfirmationDialog();
            exitDialog.setTargetFragment(this.currentFragment, 0);
            exitDialog.show(getSupportFragmentManager(), getString(R.string.exit_app));

        } else {
            super.onBackPressed();
        }

    }


    /**
     * Save night mode preferences.
     *
     * @param isNightModeOn boolean True for night on, False for night off.
     */
    public void setNightMode(boolean isNightModeOn) {
        // Maps the flag onto the AppCompatDelegate night constants before storing it.
        if (isNightModeOn)
            SettingsUtils.setNightModePrefs(this, AppCompatDelegate.MODE_NIGHT_YES);
        else
            SettingsUtils.setNightModePrefs(this, AppCompatDelegate.MODE_NIGHT_NO);

        ((NorvitiaWalkingApplication) getApplication()).updateGlobalPreferences();

        // The activity is relaunched with its own intent so the stored mode is applied to the new
        // instance.
        Intent in = getIntent();
        finish();
        startActivity(in);

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the full class name; Integer.MAX_VALUE puts no cap on the list. Since Android
        // 8.0 this call still returns the app's own services, which covers this check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Continue takes the same start and bind path as a new recording.
     */
    @Override
    public void onRecoverDialogContinueClick(DialogFragment dialog) {

        // starting service
        startRecording();

    }

    @Override
    public void onRecoverDialogDiscardClick(DialogFragment dialog) {
        // The flag is cleared first. The stored track id is read next and used to delete that
        // track's rows, and then it is reset to -1.
        SettingsUtils.setPrefsRecoverRecording(MainActivity.this, false);

        long recoverTrackID = SettingsUtils.getPrefsRecoverTrackData(MainActivity.this).trackId;

        DatabaseHelper db = DatabaseHelper.getInstance(MainActivity.this);

        db.clearUnfinishedTrackFromDatabase(recoverTrackID);

        SettingsUtils.setPrefsRecoverTrackID(getApplicationContext(), -1L);


    }

    @Override
    public void onExitDiscardDialogClick(DialogFragment dialog) {
        // stopRecording runs before discardTrack, and both throw if no bind has filled the service
        // field yet.
        try {
            fitnessActivityService.stopRecording();
            fitnessActivityService.discardTrack();
            if (mBound) {
                unbindService(mConnection);
                mBound = false;
            }
        } catch (NullPointerException e) {
            // Service not bound yet; it is stopped below anyway
        } finally {
            // The finally block runs on both paths, so the service is always asked to stop and the
            // activity always closes.
            gpsServiceIntent = new Intent(this, FitnessActivityService.class);
            // Flagged as bound, so onStop unbinds it and the stopped service can end.
            mBound = bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
            // A service that is both started and bound ends only after it is stopped and its last
            // client unbinds; onStop does the unbind.
            stopService(gpsServiceIntent);
            finish();
        }
    }

    @Override
    public void onExitSaveDialogClick(DialogFragment dialog) {
        // bindService connects asynchronously, so the service field used below comes from an
        // earlier bind and is null if none has completed. The bind is flagged, so it is undone
        // below.
        gpsServiceIntent = new Intent(this, FitnessActivityService.class);
        mBound = bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Recording is stopped before the save.
        fitnessActivityService.stopRecording();
        fitnessActivityService.saveTrackToDatabase();

        // The service is stopped before the unbind below, so it can end once that unbind runs.
        stopService(gpsServiceIntent);

        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }

        finish();
    }


    @Override
    public void onDiscardTrackDialogClick(DialogFragment dialog) {
        // The short track is dropped, and then the service is stopped and unbound.
        fitnessActivityService.discardTrack();

        finalizeRecording();
    }

    @Override
    public void onSaveTrackAnywayDialogClick(DialogFragment dialog) {
        // The user chose to keep a track of 10 locations or fewer, so it goes through the normal
        // save path.
        saveTrack();
    }

    // After alert dialog clicked
    // close dialog and start track result activity
    private void promptShowActivityResults(final long trackIDToShow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The prompt cannot be dismissed by Back or an outside tap, so one of the two buttons must
        // be pressed; both lead to onPromptShowActivityResultsClose.
        builder.setCancelable(false);

        builder.setMessage(R.string.see_results_on_stop);
        // OK -> start result activity
        builder.setPositiveButton(R.string.view_results, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPromptShowActivityResultsClose(true, trackIDToShow, null);
            }
        });
        // Close dialog
        builder.setNegativeButton(R.string.rate_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The track id is unused when flag is false, so 0 is passed.
                onPromptShowActivityResultsClose(false, 0, dialog);
            }
        });

        builder.show();

    }

    /**
     * After onPromptShowActivityResults close
     *
     * @param flag          false for closing the dialog, true for load Activity Results
     * @param trackIDToShow track ID to show its full results
     * @param dialog        dialog to cancel when flag is false
     */
    public void onPromptShowActivityResultsClose(final boolean flag, final long trackIDToShow,
                                                 final DialogInterface dialog) {
        // If an ad is ready, it is shown first and the chosen action waits for onAdClosed;
        // otherwise the action runs at once. dialog is null when flag is true, and it is read only
        // when flag is false.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (flag) {
                        showTrackResults(trackIDToShow);
                    } else {
                        dialog.cancel();
                    }
                }
            });
        } else {
            if (flag) {
                showTrackResults(trackIDToShow);
            } else {
                dialog.cancel();

            }
        }
    }

    /**
     * Load {@link ActivityResultsActivity} to view track information
     *
     * @param trackID track ID in database.
     */
    public void showTrackResults(long trackID) {
        Intent in = new Intent(this, ActivityResultsActivity.class);
        // The id travels under the key "tripID".
        in.putExtra("tripID", trackID);
        startActivity(in);
    }

    /**
     * Start recording track and bind {@link FitnessActivityService}
     */
    public void startRecording() {
        // Start and bind with service
        updateToolbarAndBottomNavVisibility(false);
        // The service is started before it is bound so it keeps running after an unbind. The
        // service field is set only later, when onServiceConnected runs.
        gpsServiceIntent = new Intent(this, FitnessActivityService.class);

        startFitnessService(gpsServiceIntent);

        bindService(gpsServiceIntent, mConnection, Context.BIND_AUTO_CREATE);


    }

    /**
     * Start track fitness location foreground service
     *
     * @param in {@link Intent}
     */
    private void startFitnessService(Intent in) {
        // From Android O, background services are restricted, so a foreground start is used; the
        // service must then call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(in);

        } else {
            startService(in);
        }
    }

    /**
     * Stop recording, get data from service. Check if track has more than 10 locations
     */
    public void stopRecording() {
        fitnessActivityService.stopRecording();
        DatabaseHelper db = DatabaseHelper.getInstance(MainActivity.this);
        // More than 10 stored locations for the current trip are needed to save. For example, 11
        // locations are saved, while 10 open the nothing-to-save dialog, whose answer returns
        // through onDiscardTrackDialogClick or onSaveTrackAnywayDialogClick.
        if (db.getTrackLocations(db.tripID).size() > 10) {
            saveTrack();
        } else {

            NothingToSaveDialog dialog = new NothingToSaveDialog();
            dialog.show(getSupportFragmentManager(), "NothingToSave");
        }

        // Both bars come back in either branch, even while the dialog is still open.
        updateToolbarAndBottomNavVisibility(true);

    }

    /**
     * Save track to database
     */
    public void saveTrack() {
        DatabaseHelper db = DatabaseHelper.getInstance(MainActivity.this);
        // The id is read before the save and the service teardown, so the results prompt gets the
        // trip that was just recorded.
        long trackID = db.tripID;

        fitnessActivityService.saveTrackToDatabase();
        // stop the service
        finalizeRecording();

        promptShowActivityResults(trackID);
    }

    /**
     * stop and unbind service
     */
    private void finalizeRecording() {
        // Stops the service named by the last intent built in this class, then releases the
        // binding if one is active.
        stopService(gpsServiceIntent);

        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Pause recording
     */
    public void pauseRecording() {
        // Needs a bind that has already filled the service field.
        fitnessActivityService.pauseRecording();
    }

    /**
     * Resume recording
     */
    public void resumeRecording() {
        // Needs a bind that has already filled the service field.
        fitnessActivityService.unPauseRecording();
    }

    public void onControlStart() {
        // These hooks log at error level and then call the matching recording method.
        Log.e("CONTROLS", "start control");
        startRecording();
    }

    public void onControlStop() {
        Log.e("CONTROLS", "stop control");
        stopRecording();
    }

    public void onControlPause() {
        Log.e("CONTROLS", "pause controls");
        pauseRecording();
    }

    public void onControlResume() {
        Log.e("CONTROLS", "resume controls");
        resumeRecording();
    }

}
