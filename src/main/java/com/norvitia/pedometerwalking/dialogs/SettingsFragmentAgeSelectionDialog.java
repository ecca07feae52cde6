/*
 * Lets the user edit the age stored for the settings screen. onCreate gets the shared
 * DatabaseHelper, and onCreateDialog inflates a layout with one text field and fills it from the
 * database through onViewCreated. The OK button writes the parsed age back together with the
 * stored weight, then asks the visible SettingsFragment to refresh. onCreate must run before
 * onCreateDialog so the database is available when the field is filled.
 */
package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.fragments.SettingsFragment;

public class SettingsFragmentAgeSelectionDialog extends DialogFragment {
    /**
     * Shared helper obtained with getInstance; used both to prefill the age and to save the new
     * one.
     */
    private DatabaseHelper myDb;
    /**
     * Set in onViewCreated, which onCreateDialog calls before the dialog exists, so the field is
     * in place before the OK handler can run.
     */
    private EditText usersAgeEditText;


    public static SettingsFragmentAgeSelectionDialog newInstance() {
        return new SettingsFragmentAgeSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDb = DatabaseHelper.getInstance(getActivity());

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_age_selection_dialog, container);
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Save the entered age together with the stored weight
                                double userWeight = myDb.getUserWeight();
                                int newAge;
                                try {
                                    // Integer.parseInt accepts only whole numbers in int range:
                                    // "42" gives 42, while an empty field, "4.5" or "99999999999"
                                    // throws and ends in the branch below.
                                    newAge = Integer.parseInt(usersAgeEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                    // no valid number entered, keep the stored age
                                    dialog.dismiss();
                                    return;
                                }
                                myDb.insertUserData(userWeight,newAge);
                                //notify settingsFragment
                                SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                                settingsFragment.setResults();
                                dialog.dismiss();
                            }
                        });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = onCreateDialogView(inflater, null, null);
        onViewCreated(v, null); // the view is inflated here, so it has to be set up manually
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int usersAge = myDb.getUsersAge();
        usersAgeEditText = view.findViewById(R.id.activity_settings_age_selection_dialog_edit_age);
        // Prefixing "" turns the int into text, so 30 becomes "30"; EDITABLE lets the user change
        // it in place.
        usersAgeEditText.setText("" + usersAge, TextView.BufferType.EDITABLE);

    }
}
