/*
 * Shows the settings screen: it fills four summary rows (units, gender, weight, age) from
 * SettingsUtils preferences and the DatabaseHelper singleton, and wires each row to the screen
 * that edits it. Units, gender, age and pedometer sensitivity open dialogs through the activity's
 * fragment manager. Weight launches AddWeightActivity, and the auto-pause switch writes straight
 * back to SettingsUtils. onCreateView must look up the TextViews before setResults runs. onResume
 * calls setResults again, so values changed elsewhere appear when the fragment returns to the
 * foreground.
 */
package com.norvitia.pedometerwalking.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.activities.AddWeightActivity;
import com.norvitia.pedometerwalking.dialogs.SettingsFragmentAgeSelectionDialog;
import com.norvitia.pedometerwalking.dialogs.SettingsFragmentGenderSelectionDialog;
import com.norvitia.pedometerwalking.dialogs.SettingsFragmentPedometerSensitivitySelectionDialog;
import com.norvitia.pedometerwalking.dialogs.SettingsFragmentUnitSelectionDialog;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.norvitia.pedometerwalking.utils.UnitConversions;

public class SettingsFragment extends Fragment {

    /**
     * Shared database singleton obtained in onCreateView; setResults reads the stored weight and
     * age from it.
     */
    private DatabaseHelper myDb;
    private View rootView;
    private TextView units_result;
    private TextView gender_result;
    private TextView weight_result;
    private TextView age_result;
    /**
     * Cast application object. The click handlers read it only when a row is tapped, so assigning
     * it at the end of onCreateView, after the listeners are attached, is early enough.
     */
    private NorvitiaWalkingApplication app;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // setResults dereferences myDb and the four TextViews, so these lookups must stay ahead of
        // the call below.
        myDb = DatabaseHelper.getInstance(getActivity());
        units_result = (TextView)rootView.findViewById(R.id.activity_settings_units_result);
        gender_result = (TextView)rootView.findViewById(R.id.activity_settings_gender_result);
        weight_result = (TextView)rootView.findViewById(R.id.activity_settings_weight_result);
        age_result = (TextView)rootView.findViewById(R.id.activity_settings_age_result);


        setResults();
        onLayoutsSelected();

        app = (NorvitiaWalkingApplication) getActivity().getApplication();
        return rootView;
    }

    public void setResults(){

        // matches() succeeds only when the whole stored string equals "meters". Any other value,
        // including one with different case, is treated as imperial, both here and in the label on
        // the next line.
        boolean unitsMetrics = SettingsUtils.getUnitsSetting(getActivity()).matches("meters");
        String unitsSelected = SettingsUtils.getUnitsSetting(getActivity()).matches("meters")? getString(R.string.settings_fragment_metric): getString(R.string.settings_fragment_imperial);
        // The same whole-string rule applies: only an exact "male" gives the male label, and every
        // other stored value shows as female.
        String genderSelected = SettingsUtils.getGenderSetting(getActivity()).matches("male")? getString(R.string.settings_fragment_male):getString(R.string.settings_fragment_female);
        units_result.setText(unitsSelected);
        gender_result.setText(genderSelected);
        // The stored weight is formatted by UnitConversions in the unit system picked above, so
        // the weight text and the units label always come from the same preference read.
        weight_result.setText(UnitConversions.getWeightUnitsValue(myDb.getUserWeight(), unitsMetrics));
        // Age is shown as a bare integer with no unit text.
        age_result.setText(Integer.toString(myDb.getUsersAge()));

    }

    public void onLayoutsSelected(){

        Switch auto_pause_switch = (Switch) rootView.findViewById(R.id.fragment_settings_auto_pause_on_off_switch);
        // The switch is set to the stored value before the listener is attached, so this initial
        // setChecked does not fire onCheckedChanged and write the same value back.
        auto_pause_switch.setChecked(SettingsUtils.getAutoPauseOn(getActivity()));

        auto_pause_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new switch state is saved the moment it is toggled; there is no separate
                // save step.
                SettingsUtils.setAutoPauseOn(getActivity(), b);
            }
        });

        LinearLayout unitsSetting = (LinearLayout)rootView.findViewById(R.id.activity_settings_units_selection);
        unitsSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every dialog on this screen is shown in a fresh transaction on the activity's
                // fragment manager under the same tag "select_data_set_dialog".
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                SettingsFragmentUnitSelectionDialog dialog = SettingsFragmentUnitSelectionDialog.newInstance();
                dialog.show(ft, "select_data_set_dialog");
                app.updateGlobalPreferences();
            }
        });


        LinearLayout genderSetting = (LinearLayout)rootView.findViewById(R.id.activity_settings_gender_selection);
        genderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                SettingsFragmentGenderSelectionDialog dialog = SettingsFragmentGenderSelectionDialog.newInstance();
                dialog.show(ft, "select_data_set_dialog");
                app.updateGlobalPreferences();
            }
        });

        LinearLayout weightSetting = (LinearLayout)rootView.findViewById(R.id.activity_settings_weight_selection);
        weightSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Weight is edited in a separate activity. When it finishes, this fragment resumes
                // and onResume calls setResults, which shows the new value.
                Intent addWeightActivity = new Intent(getActivity(), AddWeightActivity.class);
                startActivity(addWeightActivity);
            }
        });

        LinearLayout ageSetting = (LinearLayout)rootView.findViewById(R.id.activity_settings_age_selection);
        ageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                SettingsFragmentAgeSelectionDialog dialog = SettingsFragmentAgeSelectionDialog.newInstance();
                dialog.show(ft, "select_data_set_dialog");
            }
        });

        LinearLayout policy = (LinearLayout)rootView.findViewById(R.id.activity_settings_privacy_policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the privacy policy page in whatever app handles ACTION_VIEW for a web
                // address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacypolicywalking.html"));
                startActivity(browserIntent);
            }
        });

        LinearLayout sensitivitySetting = (LinearLayout)rootView.findViewById(R.id.activity_settings_pedometer_sensitivity_selection);
        // The sensitivity row is offered only when StepsProvider reports no hardware step sensor.
        // Otherwise it is set to GONE, so it takes no space and gets no click handler.
        if (!StepsProvider.stepSensorAvailable(getActivity())) {

            sensitivitySetting.setVisibility(View.VISIBLE);
            sensitivitySetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    SettingsFragmentPedometerSensitivitySelectionDialog dialog = SettingsFragmentPedometerSensitivitySelectionDialog.newInstance();
                    dialog.show(ft, "select_data_set_dialog");
                }
            });
        }else{
            sensitivitySetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-reads all four summary values each time the fragment comes back to the foreground,
        // for example after AddWeightActivity closes.
        setResults();
    }
}
