package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;

/**
 * Offers to continue a track that stopped abruptly, or to discard it. The host activity carries
 * out the choice.
 */
public class RecoverTrackDialog extends DialogFragment {
    // Override the Fragment.onAttach() method to instantiate the RecoverDialogListener
    @Override
    public void onAttach(Context context) {
        // Fails right away with ClassCastException if the host activity does not implement
        // RecoverDialogListener, so mListener is never null in the click handlers.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the RecoverDialogListener so we can send events to the host
            mListener = (RecoverDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement RecoverDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /**
         * This alert dialog is not cancelable. A choice has to be made.
         */
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.recover_track_dialog_track_recover)
            .setMessage(R.string.recover_track_dialog_track_abruptly_stoped_message)
            .setPositiveButton(R.string.recover_track_dialog_continue_recording, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Send the positive button event back to the host activity
                    mListener.onRecoverDialogContinueClick(RecoverTrackDialog.this);
                }
            })
            .setNegativeButton(R.string.nothing_to_save_dialog_discard_track, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Send the negative button event back to the host activity
                    mListener.onRecoverDialogDiscardClick(RecoverTrackDialog.this);
                }
            });
        // Create the AlertDialog object and return it
        return builder.create();
    }
    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the DialogFragment in case the host needs to query it. */
    public interface RecoverDialogListener {
        public void onRecoverDialogContinueClick(DialogFragment dialogFragment);
        public void onRecoverDialogDiscardClick(DialogFragment dialogFragment);
    }
    // Use this instance of the interface to deliver action events
    RecoverDialogListener mListener;
}
