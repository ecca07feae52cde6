/*
 * Shows a title-less alert dialog with two radio buttons for male or female, and stores the choice
 * in settings as soon as a button is tapped. onCreateDialog inflates the layout itself, then calls
 * onViewCreated by hand to check the button that matches the stored setting and to wire the click
 * listeners. The OK button saves nothing. It only looks up the fragment tagged "visible_fragment",
 * casts it to SettingsFragment and calls setResults so that fragment can show the new value.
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

import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.fragments.SettingsFragment;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

public class SettingsFragmentGenderSelectionDialog
        extends DialogFragment {

    /**
     * Takes no arguments and sets no state; all state comes from the stored settings when the view
     * is built.
     */
    public static SettingsFragmentGenderSelectionDialog newInstance() {
        return new SettingsFragmentGenderSelectionDialog();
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
     * Not a framework callback; only onCreateDialog calls it, with a null container, so the
     * inflated layout is returned unattached and is later handed to the dialog builder.
     */
    public View onCreateDialogView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(
                R.layout.fragment_settings_gender_selection_dialog,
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
                                final SettingsFragment fragment =
                                        (SettingsFragment) getActivity()
                                                .getSupportFragmentManager()
                                                .findFragmentByTag("visible_fragment");
                                fragment.setResults();
                                dialog.dismiss();
                            }
                        }
                );

        // The framework calls onViewCreated only for a view returned by onCreateView, so it is
        // invoked here by hand. Without it the buttons would start unchecked and taps would not be
        // saved.
        final View v = onCreateDialogView(
                getActivity().getLayoutInflater(),
                null,
                null
        );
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

        final RadioButton genderMaleButton = (RadioButton)
                view.findViewById(R.id.activity_settings_gender_selection_dialog_male_button);
        final RadioButton genderFemaleButton = (RadioButton)
                view.findViewById(R.id.activity_settings_gender_selection_dialog_female_button);
        final String currentGenderSettings = SettingsUtils.getGenderSetting(getActivity());
        // String.matches needs the whole string to match, so only an exact "male" checks the male
        // button; "female" or any other stored value falls through to female.
        if (currentGenderSettings.matches("male")) {
            genderMaleButton.setChecked(true);
        } else {
            genderFemaleButton.setChecked(true);
        }

        genderMaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Saved at once rather than on OK, so the choice stays stored even if the dialog
                // is dismissed another way.
                SettingsUtils.saveGenderSetting(
                        getActivity(),
                        "male"
                );
                // Unchecks the other button by hand so only one ever shows as checked.
                genderFemaleButton.setChecked(false);
            }
        });

        genderFemaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SettingsUtils.saveGenderSetting(
                        getActivity(),
                        "female"
                );
                genderMaleButton.setChecked(false);
            }
        });
    }
    
}
