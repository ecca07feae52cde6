/*
 * Asks the user to confirm deleting an activity from the history list and, on yes, hands the
 * deletion to the history fragment currently shown in the host activity. The dialog keeps no state
 * of its own. When yes is pressed it looks up the fragment tagged "visible_fragment" and casts it
 * to HistoryFragment, so that fragment has to be on screen while the dialog is open. Cancel closes
 * the dialog without making any call.
 */
package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.fragments.HistoryFragment;

public class HistoryFragmentActivityDeletionDialog extends DialogFragment {

    /**
     * Only defers to the superclass; unlike the listener-based dialogs, no callback is captured
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_track)
            .setMessage(R.string.history_frag_delete_activity)
            .setPositiveButton(R.string.history_frag_delete_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Let the visible history fragment delete the activity
                    HistoryFragment historyFragment = (HistoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");
                    historyFragment.deleteActivity();
                }
            })
            .setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }


}
