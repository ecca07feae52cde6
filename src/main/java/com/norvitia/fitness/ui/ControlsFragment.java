/*
 * Shows the recording controls and keeps their visibility in step with tracking state reported by
 * local broadcasts. Start, pause and resume clicks go straight to the hosting MainActivity. Stop
 * needs a press and hold: a Handler loop fills a progress bar one step every 10 ms while the
 * button is held, calls stop when the bar reaches 100, and drains it back to 0 if released early.
 * The receiver sets isRecording and isPaused from each broadcast's update mode and then calls
 * updateButtons, the only place button visibility is decided.
 */
package com.norvitia.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.activities.MainActivity;

public class ControlsFragment extends Fragment {

    MotionEvent ev;
    private TextView progressTextView;
    private Handler updateDataHandler;
    private Button startButton, stopButton, pauseButton, resumeButton;
    /**
     * Both flags start false, so a freshly created view shows only the Start button until a
     * broadcast arrives.
     */
    private Boolean isRecording = false;
    private Boolean isPaused = false;
    private ProgressBar progressBar;
    private static final int PROGRESS_INTERVAL = 10;
    /**
     * Counter behind the progress bar, from 0 to 100; at one step per 10 ms that is roughly one
     * second of holding to stop.
     */
    int progress = 0;
    /**
     * Set while the hold loop is reposting itself, so an ACTION_DOWN during a running loop does
     * not start a second one.
     */
    private boolean handlerIsRunning = false;
    /**
     * The loop reads this on each step to decide whether to count up or down.
     */
    private boolean buttonTouchedDown = false;

    public static ControlsFragment newInstance() {
        return new ControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_controls, container, false);

        progressTextView = rootView.findViewById(R.id.fragment_controls_hold_to_finish_text);
        progressBar = rootView.findViewById(R.id.activity_main_progress_stop);
        //hide progress bar and progress text view
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);



        startButton = rootView.findViewById(R.id.fragment_controls_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlStart();
            }
        });


        stopButton = rootView.findViewById(R.id.fragment_controls_stop_button);
        stopButton.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Set on every event, including moves, so only the up and cancel branch below
                // clears it.
                buttonTouchedDown = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !handlerIsRunning) {
                    // A down while the loop is still draining only sets the flag above, so the
                    // running loop turns round and counts up again.
                    handleTouchEvent();
                }else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    buttonTouchedDown = false;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });


        pauseButton = rootView.findViewById(R.id.fragment_controls_pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPause();
            }
        });

        resumeButton = rootView.findViewById(R.id.fragment_controls_resume_button);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlResume();
            }
        });

        updateButtons();

        return rootView;
    }

    public void handleTouchEvent() {
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);

        // Handler() binds to the calling thread's looper, which is the UI thread for touch
        // callbacks, so the runnable may update the views directly.
        updateDataHandler = new Handler();
        updateDataHandler.post(new Runnable() {
            @Override
            public void run() {
                handlerIsRunning = true;
                if (buttonTouchedDown) {
                    // A full bar while held completes the stop; otherwise one step is added and
                    // the runnable reposts itself after PROGRESS_INTERVAL ms.
                    if (progressBar.getProgress() == 100) {
                        progressCompleted(progressBar.getProgress());
                    }else {
                        progress++;
                        progressBar.setProgress(progress);
                        updateDataHandler.postDelayed(this, PROGRESS_INTERVAL);
                    }
                } else {
                    // Released: the counter is resynced from the bar and counts down, so a bar
                    // left at 40 takes 40 more steps to empty before the loop ends at 0.
                    progress = progressBar.getProgress();
                    if (progressBar.getProgress() == 0){
                        progressCompleted(progressBar.getProgress());
                    }else {
                        progress--;
                        progressBar.setProgress(progress);
                        updateDataHandler.postDelayed(this, PROGRESS_INTERVAL);
                    }
                }
            }
        });
    }

    public void progressCompleted(int progressVaule){
        // Only a full bar triggers stop; a drained bar arrives here with 0 and just hides the
        // widgets and ends the loop.
        if (progressVaule == 100){
            controlStop();
            progressBar.setProgress(0);
            progress = 0;
        }
        progressBar.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        // Drops any pending repost so the loop cannot run after completion; clearing the flag lets
        // the next press start a new loop.
        updateDataHandler.removeCallbacksAndMessages(null);
        handlerIsRunning = false;
    }

    /**
     * These four casts require the host activity to be MainActivity; any other host throws
     * ClassCastException.
     */
    private void controlStart() {
        ((MainActivity) getActivity()).onControlStart();
    }

    private void controlStop() {
        ((MainActivity) getActivity()).onControlStop();
    }

    private void controlPause() {
        ((MainActivity) getActivity()).onControlPause();
    }

    private void controlResume() {
        ((MainActivity) getActivity()).onControlResume();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while paused are missed and the
        // buttons keep their last state until the next one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver, new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // matches with these literal patterns acts as whole-string equality; a missing
                // mode extra or data parcelable throws NullPointerException, caught below, so
                // updateButtons is skipped for that intent.
                if (intent.getStringExtra("service_update_mode").matches("service_update_mode_new_data")) {
                    isRecording = true;
                    FitnessActivityParcelable fitnessActivityData;
                    fitnessActivityData = intent.getParcelableExtra("fitness_activity_data");
                    // A data update carries the activity itself, so the pause state is taken from
                    // it as well as from the separate pause and resume modes.
                    isPaused = fitnessActivityData.isPaused;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_stop_track")) {
                    isRecording = false;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_start_track")) {
                    isRecording = true;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_pause_track")) {
                    isPaused = true;
                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_resume_track")) {
                    isPaused = false;
                }

                updateButtons();
            } catch (NullPointerException e) {
                Log.d("EXCEPTION", "null pointer exception");
            }


        }
    };

    /**
     * Recording shows Stop plus Pause or Resume depending on the paused flag; not recording shows
     * only Start.
     */
    private void updateButtons() {
        if (isRecording) {
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            if (isPaused) {
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.GONE);
            }
        } else {
            stopButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
        }
    }
}
