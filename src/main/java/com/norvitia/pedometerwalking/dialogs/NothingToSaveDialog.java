package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;

/**
 * Shown when a track has little data. The user must either discard it or save it anyway; both
 * choices go to the host activity.
 */
public class NothingToSaveDialog extends DialogFragment {
    // Override the Fragment.onAttach() method to instantiate the OnNothingToSaveDialogListener
    @Override
    public void onAttach(Context context) {
        // The listener is taken from the host activity, not from the context argument. The error
        // message names the method, not the interface.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnNothingToSaveDialogListener so we can send events to the host
            mListener = (OnNothingToSaveDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement onDiscardTrackDialogClick");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /**
         * This alertDialog is not cancelable. A choice has to be made.
         */
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Discarding is the positive button and "save anyway" the negative one. Host code must not
        // assume positive means save.
        builder.setTitle(R.string.nothing_to_save_dialog_save_track)
            .setMessage(R.string.nothing_to_save_dialog_little_data_to_save)
            .setPositiveButton(R.string.nothing_to_save_dialog_discard_track, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Send the positive button event back to the host activity
                    mListener.onDiscardTrackDialogClick(NothingToSaveDialog.this);
                }
            })
            .setNegativeButton(R.string.nothing_to_save_dialog_save_track_anyway, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Send the negative button event back to the host activity
                    mListener.onSaveTrackAnywayDialogClick(NothingToSaveDialog.this);
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }
    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the DialogFragment in case the host needs to query it. */
    public interface OnNothingToSaveDialogListener {
        public void onDiscardTrackDialogClick(DialogFragment dialogFragment);
        public void onSaveTrackAnywayDialogClick(DialogFragment dialogFragment);
    }
    // Use this instance of the interface to deliver action events
    OnNothingToSaveDialogListener mListener;
}
