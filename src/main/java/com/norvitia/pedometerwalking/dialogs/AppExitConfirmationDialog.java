package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;

/**
 * Exit confirmation with three outcomes: discard and exit, save and exit, or keep recording. The
 * host activity acts on the choice; this dialog only reports it.
 */
public class AppExitConfirmationDialog extends DialogFragment{

    /*
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface OnExitDialogListener {
        public void onExitDiscardDialogClick(DialogFragment dialog);
        public void onExitSaveDialogClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    OnExitDialogListener mListener;



    // Override the Fragment.onAttach() method to instantiate the OnExitDialogListener
    @Override
    public void onAttach(Context context) {
        // The cast uses getActivity() while the error message names the context, so the host
        // activity is what must implement OnExitDialogListener.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnExitDialogListener so we can send events to the host
            mListener = (OnExitDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnExitDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Positive is discard, neutral is save, negative continues recording. Only the positive
        // and neutral buttons reach the listener.
        builder.setTitle(R.string.app_exit_confirmation_dialog_exit)
                .setMessage(R.string.app_exit_confirmation_dialog_stop_and_exit)
                .setPositiveButton(R.string.app_exit_confirmation_dialog_discard_and_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the discard event back to the host activity
                        mListener.onExitDiscardDialogClick(AppExitConfirmationDialog.this);
                    }
                })
                .setNegativeButton(R.string.app_exit_confirmation_dialog_continue_recording, new DialogInterface.OnClickListener() {
                    // No callback here: dismissing the dialog is all that happens, so the host
                    // sees no event for "continue".
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing, recording continues
                    }
                })
                .setNeutralButton(R.string.app_exit_confirmation_dialog_save_and_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the save event back to the host activity
                        mListener.onExitSaveDialogClick(AppExitConfirmationDialog.this);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
