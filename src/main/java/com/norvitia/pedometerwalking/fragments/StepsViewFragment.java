/*
 * Displays a live step count for the current track. A local broadcast receiver, registered only
 * between onResume and onPause, reads the step count from each update intent and writes it to
 * stepTextView. It resets the count to zero when the track stops. The arrow button calls the
 * FitnessActivityFragment currently registered under the "visible_fragment" tag.
 */
package com.norvitia.pedometerwalking.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.pedometerwalking.R;

import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepsViewFragment extends Fragment {

    private TextView stepTextView;

    public StepsViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_steps_view, container, false);
        setHasOptionsMenu(true);
        stepTextView = (TextView)view.findViewById(R.id.fragment_step_view);

        Button button = (Button)view.findViewById(R.id.steps_view_fragment_arrow_open_map_fragment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fragment registered under "visible_fragment" must be a
                // FitnessActivityFragment; any other type there makes this cast throw.
                FitnessActivityFragment fitnessActivityFragment = (FitnessActivityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                fitnessActivityFragment.setFragmentOnArrowClicked(0);
                return;
            }
        });
        return view;
    }
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){

            String trackStatus = intent.getStringExtra("service_update_mode");
            // The mode must equal the whole string. Intents with any other mode are ignored and
            // leave the count as it is.
            if(trackStatus.matches("service_update_mode_new_data")){
                FitnessActivityParcelable fitnessActivityParcelable = intent.getParcelableExtra("fitness_activity_data");
                setStepValue(fitnessActivityParcelable.stepCount);
            }
            else if(trackStatus.matches("service_update_mode_stop_track")){
                // A stopped track resets the display to 0 rather than keeping the last count.
                setStepValue(0);
            }
        }
    };

    private void setStepValue(int stepValue){

        // Locale.US keeps the digits in ASCII whatever the device locale is.
        stepTextView.setText(String.format(Locale.US, "%d", stepValue));
    }

    @Override
    public void onResume(){

        super.onResume();
        // Registering on resume means only updates that arrive while the fragment is in the
        // foreground reach the view, and only intents with this exact action are delivered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver, new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));
    }

    @Override
    public void onPause(){

        // The receiver is removed before super.onPause, so no update tries to write to the view
        // after the fragment leaves the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
