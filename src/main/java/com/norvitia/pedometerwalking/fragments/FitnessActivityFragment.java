/*
 * Hosts the live-tracking screen: an elapsed-time readout, a status line, GPS fix icons, three
 * configurable stat tiles, a banner ad and a two-page pager. onCreateView builds the views and
 * reopens the pager on the last saved page. While the fragment is resumed, a local broadcast
 * receiver takes updates from the tracking service and sends them to new-data, start or stop
 * handling. Each update keeps the latest FitnessActivityParcelable, which setLiveDataSets reads
 * through LiveStatsData to fill the tiles, and the isRecording flag decides whether the ad is
 * shown. Long-pressing a tile opens a selection dialog whose choice comes back through
 * onUpdateDataSet.
 */
package com.norvitia.pedometerwalking.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.models.LiveStatsData;
import com.norvitia.fitness.ui.ControlsFragment;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.dialogs.LiveStatsSelectionDialogFragment;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/*
 * This is the main host view for all the different views which can 
 * be added. So we can have the path map and the step counter etc put
 * in as different fragments.
 */
public class FitnessActivityFragment extends Fragment implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {

    public static final String STEPS_FRAGMENT_TAG = "step_visible_fragment";

    public static final String FRAGMENT_TAG = "visible_fragment";

    /**
     * Set true by any new-data broadcast or by onStartRecording and set false only by
     * onStopRecording; updateAdViewVisibility reads it after every broadcast.
     */
    private Boolean isRecording = false;

    private View rootView;

    DatabaseHelper dbHelper;

    private TextView elapsedTextView;

    private TextView statusTextView;

    private AdView mAdView;

    /**
     * Latest stats snapshot, replaced whole by each new-data broadcast and by resetLiveDataSets
     * with a zeroed instance, so setLiveDataSets has something to read from initStatGrids onward.
     */
    private FitnessActivityParcelable fitnessActivityParcelable;

    private LiveStatsData liveStatsData;

    private String timeElapsed;

    private ImageButton gpsOnImageButton;

    private ImageButton gpsOffImageButton;

    private Animation blinkAnim;

    /**
     * Tracks whether blinkAnim is running so repeated pause broadcasts do not restart it and
     * stopBlink only clears a running animation.
     */
    private boolean blinking = false;

    /**
     * Three entries, one per stat tile in order pos_1 to pos_3; each inner list holds the value
     * TextView at index 0 and the units TextView at index 1, so reads need casts.
     */
    private ArrayList<ArrayList> dataSetModules;

    ViewPager viewPager; // The pager widget holding the map and steps pages.

    public FitnessActivityFragment() {

    }

    public static FitnessActivityFragment newInstance() {
        // The arguments Bundle is empty; the fragment takes no parameters.
        FitnessActivityFragment fragment = new FitnessActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Not attached here because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_fitness_activity, container, false);

        FragmentTransaction fragmentTransaction;

        // Must exist before initStatGrids, whose resetLiveDataSets call ends in setLiveDataSets,
        // which uses liveStatsData.
        liveStatsData = new LiveStatsData(getActivity());

        // Added through the child manager into a holder view that sits inside this fragment's
        // layout, so the controls go with this fragment and are not restored twice.
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_fitness_activity_controls_holder, new ControlsFragment());
        fragmentTransaction.commit();

        dbHelper = DatabaseHelper.getInstance(getActivity());

        elapsedTextView = (TextView) rootView.findViewById(R.id.fragment_fitness_activity_time_text);

        statusTextView = (TextView) rootView.findViewById(R.id.fragment_fitness_activity_status_text);

        gpsOnImageButton = (ImageButton) rootView.findViewById(R.id.fragment_fitness_activity_gps_on);
        gpsOnImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });

        gpsOffImageButton = (ImageButton) rootView.findViewById(R.id.fragment_fitness_activity_gps_off);
        gpsOffImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });

        Switch nightModeSwitch = (Switch) rootView.findViewById(R.id.fragment_fitness_activity_night_mode_switch);
        int nightMode = ((NorvitiaWalkingApplication) getActivity().getApplication()).globalPreferences.nightMode;

        // Only MODE_NIGHT_YES turns the switch on; every other value leaves it off.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeSwitch.setChecked(true);
        } else {
            nightModeSwitch.setChecked(false);
        }

        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((MainActivity) getActivity()).setNightMode(isChecked);
            }
        });

        // Runs after both GPS buttons are found, since it hides them; they stay hidden until the
        // first new-data broadcast shows one.
        resetValues();

        // Initialise Firebase Analytics
        FirebaseAnalytics.getInstance(getActivity());

        // The ad is requested at once but kept GONE until a broadcast arrives while isRecording is
        // true.
        mAdView = (AdView) rootView.findViewById(R.id.fragment_fitness_activity_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.GONE);


        // Needs rootView and liveStatsData, both set above.
        initStatGrids();

        // Fades from invisible to fully opaque in 300 ms and then reverses forever, so one blink
        // cycle takes about 600 ms.
        blinkAnim = new AlphaAnimation(0.0f, 1.0f);
        blinkAnim.setDuration(300); // duration
        blinkAnim.setStartOffset(20);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setRepeatCount(Animation.INFINITE);

         viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
         // The child fragment manager makes the map and steps pages belong to this fragment, not
         // to the activity.
         viewPager.setAdapter(new CustomAdapter(getChildFragmentManager()));


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Save position for reopening
                SettingsUtils.setViewPagerFragmentPosition(getActivity(), i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Restores the page saved by onPageSelected or onStopRecording, so the screen reopens
        // where the user left it.
        viewPager.setCurrentItem(SettingsUtils.getViewPagerFragmentPosition(getActivity()));

        return rootView;
    }

    /**
     * Opens the system location settings; used by both GPS icons and by the OK button of the start
     * dialog.
     */
    private void showGPSLocationEnable() {
        startActivity(new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS));

    }

    private void resetValues() {
        // Stops any pause blink and shows a blank timer and status before any service data
        // arrives.
        elapsedTextView.clearAnimation();
        blinking = false;
        elapsedTextView.setText("00:00:00");
        statusTextView.setText("");
        gpsOffImageButton.setVisibility(View.INVISIBLE);
        gpsOnImageButton.setVisibility(View.INVISIBLE);
    }

    /*
    * Receive and parse - coming from the tracking service through
    * broadcast - the details of where we are and what we
    * are doing
    */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // A missing service_update_mode extra throws a NullPointerException here, which
                // the catch below turns into a log line with no view changes.
                if (intent.getStringExtra("service_update_mode").matches("service_update_mode_new_data")) {

                    fitnessActivityParcelable = intent.getParcelableExtra("fitness_activity_data");

                    // So when we start - we get the paused
                    // status straight away. Set up so we
                    // have 'recording' on the button and
                    // the screen keeps appearing.

                    isRecording = true;

                    // Auto-unboxing also throws a NullPointerException if the parcelable is
                    // absent, which lands in the same catch.
                    Boolean isPaused = fitnessActivityParcelable.isPaused;

                    timeElapsed = fitnessActivityParcelable.elapsedTime;

                    elapsedTextView.setText(timeElapsed);

                    // Show whether GPS has a fix

                    Boolean hasGPS = intent.getBooleanExtra("gps_fixed", false);

                    if (hasGPS) {
                        gpsOnImageButton.setVisibility(View.VISIBLE);
                        gpsOffImageButton.setVisibility(View.INVISIBLE);
                    } else {
                        gpsOnImageButton.setVisibility(View.INVISIBLE);
                        gpsOffImageButton.setVisibility(View.VISIBLE);
                    }

                    Boolean isAutoPaused = fitnessActivityParcelable.isAutoPaused;

                    // A manual pause wins over auto-pause: with isPaused and isAutoPaused both
                    // true the status reads paused, and the timer blinks in either case.
                    if (isPaused) {

                        startBlinkOnPause();
                        statusTextView.setText(R.string.paused_toolbar);
                    } else {

                        if (isAutoPaused) {
                            startBlinkOnPause();
                            statusTextView.setText(R.string.autopaused_toolbar);
                        } else {

                            stopBlink();
                            statusTextView.setText(R.string.recording_toolbar);
                        }
                    }

                } else {
                    if (intent.getStringExtra("service_update_mode").matches("service_update_mode_stop_track")) {
                        onStopRecording();
                    }
                    else {
                        if (intent.getStringExtra("service_update_mode").matches("service_update_mode_start_track")) {
                            onStartRecording();
                        }
                    }
                }
                // Runs after every mode, including unknown ones, so tiles and ad visibility always
                // reflect the latest snapshot and isRecording.
                setLiveDataSets();
                updateAdViewVisibility();

        } catch (NullPointerException e) {
                Log.d("EXCEPTION","null pointer exception");
            }
        }
    };

    public void onStartRecording() {

        // Replaces the timer text until the first new-data broadcast writes the elapsed time.
        elapsedTextView.setText(R.string.start);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; if it is off the user is offered the location
        // settings, and Cancel just closes the dialog.
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Check if GPS is enabled and if not offer to open the location settings
        if (!enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.prompt_location_services_msg);
            builder.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showGPSLocationEnable();
                }
            });
            builder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        // Test to see if this is the first time starting a track and if it
        // is display a message about the live data sets.

        if(!SettingsUtils.getLiveStatsHintShown(getActivity())) {
            if (getActivity() != null) {
                Toast t = Toast.makeText(getActivity(), R.string.live_stats_hint, Toast.LENGTH_LONG);
                // Pins the toast to the top edge, pushed 600 pixels down.
                t.setGravity(Gravity.TOP, 0, 600);
                t.show();
            }
        }


        isRecording = true;
    }

    private void onStopRecording() {
        stopBlink();
        // Swaps in a zeroed snapshot so the tiles read zero once the track stops, not the last
        // live values.
        resetLiveDataSets();
        elapsedTextView.setText("00:00:00");
        statusTextView.setText("");
        isRecording = false;

        // Save the main page position
        SettingsUtils.setViewPagerFragmentPosition(getActivity(), viewPager.getCurrentItem());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so updates sent while the fragment is
        // paused are not received; the next broadcast after resuming refreshes everything.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((gpsUpdateReceiver),
                new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));

    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    private void updateAdViewVisibility() {

        // Called after every broadcast, so the ad shows while recording and hides after a stop.
        if (isRecording) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void startBlinkOnPause() {

        if (!blinking) {
            blinking = true;
            // Starts the shared blinkAnim on the timer; later calls do nothing while blinking is
            // true.
            elapsedTextView.startAnimation(blinkAnim);
        }
    }

    private void stopBlink() {

        if (blinking) {
            blinking = false;
            elapsedTextView.clearAnimation();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*
     * This adds the three grid elements and allows long click listeners to be added to them.
     * The layout is included in the fragment_fitness_activity.xml as an <include> so that
     * they can be reused.
     */

    private void initStatGrids() {

        // Tiles are added in the order data_set_1, 2, 3, which matches the indexes 0 to 2 used by
        // setLiveDataSets and the pos_1 to pos_3 keys passed to the dialog.
        dataSetModules = new ArrayList<>();

        ArrayList<TextView> stats;
        ConstraintLayout statView;

        stats = new ArrayList<>();

        statView = rootView.findViewById(R.id.fragment_fitness_activity_data_set_1);

        stats.add((TextView) statView.findViewById(R.id.include_fragment_grid_set_value));
        stats.add((TextView) statView.findViewById(R.id.include_fragment_grid_set_units));

        dataSetModules.add(stats);

        statView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                selectDataSetToShow("live_data_set_pos_1");

                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });

        stats = new ArrayList<>();

        statView = rootView.findViewById(R.id.fragment_fitness_activity_data_set_2);

        stats.add((TextView) statView.findViewById(R.id.include_fragment_grid_set_value));
        stats.add((TextView) statView.findViewById(R.id.include_fragment_grid_set_units));

        dataSetModules.add(stats);

        statView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                selectDataSetToShow("live_data_set_pos_2");

                return true;
            }
        });

        stats = new ArrayList<>();

        statView = rootView.findViewById(R.id.fragment_fitness_activity_data_set_3);

        stats.add((TextView) statView.findViewById(R.id.include_fragment_grid_set_value));
        stats.add((TextView) statView.findViewById(R.id.include_fragment_grid_set_units));

        dataSetModules.add(stats);

        statView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                selectDataSetToShow("live_data_set_pos_3");

                return true;
            }
        });

        // Fills the three tiles with zero values so they show content before any broadcast.
        resetLiveDataSets();
    }

    private void resetLiveDataSets() {

        fitnessActivityParcelable = new FitnessActivityParcelable();

        fitnessActivityParcelable.currentSpeed = 0;
        fitnessActivityParcelable.totalDistance = 0;

        fitnessActivityParcelable.currentAltitude = 0;

        fitnessActivityParcelable.maxAltitude = 0;
        fitnessActivityParcelable.minAltitude = 0;

        fitnessActivityParcelable.averageSpeed = 0;
        fitnessActivityParcelable.maxSpeed = 0;

        fitnessActivityParcelable.totalCalories = 0;

        fitnessActivityParcelable.powerWatts = 0;

        fitnessActivityParcelable.stepCount = 0;

        // Pace fields are strings, so they are reset to "0" and not to a number.
        fitnessActivityParcelable.currentPace = "0";
        fitnessActivityParcelable.avgPace = "0";

        setLiveDataSets();
    }

    /*
     * Called by the dialog which allows selection of the displays, so the
     * live data sets are refreshed with the new choice.
     */

    @Override
    public void onUpdateDataSet() {

        // Refreshes all three tiles, not only the one that was changed, using the current
        // snapshot.
        setLiveDataSets();
    }

    private void setLiveDataSets() {

        int unitNames[];
        String unitValues[];

        for (int i = 0; i < 3; i++) {

            // Called on every pass; element i gives the stat type for tile i, so only the first
            // three entries are used.
            unitNames = liveStatsData.updateDataTypes();

            unitValues = liveStatsData.getDataValues(unitNames[i], fitnessActivityParcelable);

            ((TextView)dataSetModules.get(i).get(0)).setText(unitValues[1]);
            ((TextView)dataSetModules.get(i).get(1)).setText(unitValues[0]);
        }
    }

    private void selectDataSetToShow(String setNumber) {

        // Because the dialog has been shown at least once - the hint is suppressed now

        SettingsUtils.setLiveStatsHintShown(getActivity());

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any dialog still present under the same tag is removed in the same transaction, so at
        // most one selection dialog is open.
        Fragment prev = getFragmentManager().findFragmentByTag("select_data_set_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets the Back key dismiss the dialog by popping
        // it.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = LiveStatsSelectionDialogFragment.newInstance(setNumber);

        // Makes this fragment the dialog's target, the route by which onUpdateDataSet is reached
        // after a choice.
        newFragment.setTargetFragment(this, 0);

        // The tag used here must match the one searched for above for the removal to work.
        newFragment.show(ft, "select_data_set_dialog");
    }

    /**
     * Moves the pager to the given page; onPageSelected then saves that position.
     */
    public void setFragmentOnArrowClicked(int position) {

        // Switch to the requested page

        viewPager.setCurrentItem(position);
    }


    private class CustomAdapter extends FragmentPagerAdapter {
        /**
         * The array length sets the page count to two, and its entries are the page titles.
         */
        private String fragments[] = { getString(R.string.Map), "Steps"};

        CustomAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the map page and position 1 the steps page.
            switch (position) {
                case 0:
                    return new MapFragment();

                case 1:
                    return new StepsViewFragment();
                default:
                    // Not reached while getCount returns two.
                    return null;

            }
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments[position];
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter adds nothing to the pager's saved state.
            return null;
        }
    }
}
