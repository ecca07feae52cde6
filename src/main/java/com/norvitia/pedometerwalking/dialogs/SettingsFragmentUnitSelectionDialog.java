/*
 * Shows a title-less dialog with radio buttons for metric or imperial units, and stores "meters"
 * or "feet" in settings as soon as a button is tapped. onCreateDialog inflates the layout and
 * calls onViewCreated by hand, which caches the application object, checks the button for the
 * stored unit and wires the listeners. OK then asks the application to update its global
 * preferences before calling setResults on the SettingsFragment tagged "visible_fragment".
 */
package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.fragments.SettingsFragment;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

public class SettingsFragmentUnitSelectionDialog
        extends DialogFragment {

    /**
     * Set in onViewCreated and read by the OK handler, so onViewCreated must run before OK can be
     * pressed, which onCreateDialog ensures.
     */
    private NorvitiaWalkingApplication app;

    public static SettingsFragmentUnitSelectionDialog newInstance() {
        return new SettingsFragmentUnitSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set a styling that doesn't have a title.
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                0
        );
    }

    /**
     * Only onCreateDialog calls this; the null container means the layout comes back unattached
     * for the builder.
     */
    public View onCreateDialogView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(
                R.layout.fragment_settings_unit_selection_dialog,
                container
        );
        return v;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(
                        R.string.prompt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                // Placed ahead of setResults so the fragment refreshes only after
                                // the application has updated its preferences.
                                app.updateGlobalPreferences();
                                final SettingsFragment fragment =
                                        (SettingsFragment) getActivity()
                                        .getSupportFragmentManager()
                                        .findFragmentByTag("visible_fragment");
                                fragment.setResults();
                                dialog.dismiss();
                            }
                        }
                );

        final View v = onCreateDialogView(
                getActivity().getLayoutInflater(),
                null,
                null
        );
        // Needed because the framework calls onViewCreated only for views from onCreateView; this
        // call also sets app.
        onViewCreated(v, null);

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(
                view,
                savedInstanceState
        );

        app = (NorvitiaWalkingApplication) getActivity().getApplication();

        final RadioButton unitsSettingsUnitsMetricsButton = (RadioButton)
                view.findViewById(R.id.activity_settings_unit_selection_dialog_metric_button);
        final RadioButton unitsSettingsUnitsImperialButton = (RadioButton)
                view.findViewById(R.id.activity_settings_unit_selection_dialog_imperial_button);
        final String currentUnitsSettings = SettingsUtils.getUnitsSetting(getActivity());
        // matches needs the whole string to match, so only an exact "meters" checks metric; any
        // other stored value checks imperial.
        if (currentUnitsSettings.matches("meters")) {
            unitsSettingsUnitsMetricsButton.setChecked(true);
        } else {
            unitsSettingsUnitsImperialButton.setChecked(true);
        }

        unitsSettingsUnitsMetricsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Saved on tap rather than on OK, and the dialog has no Cancel button to undo it.
                SettingsUtils.saveUnitsSetting(
                        getActivity(),
                        "meters"
                );
                // Clears the other button by hand so only one shows as checked.
                unitsSettingsUnitsImperialButton.setChecked(false);
            }
        });

        unitsSettingsUnitsImperialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SettingsUtils.saveUnitsSetting(
                        getActivity(),
                        "feet"
                );
                unitsSettingsUnitsMetricsButton.setChecked(false);
            }
        });
    }
    
}
