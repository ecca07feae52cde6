/*
 * Lets the user pick which statistic one slot of the live stats display shows, and stores that
 * choice. newInstance records the slot key in the arguments, and onCreate reads it back and takes
 * the target fragment as the listener. onCreateDialog inflates the button layout and wires it
 * through onViewCreated. Each button calls selectDataType with one of the type codes, which saves
 * the code for the slot, notifies the listener and closes the dialog. The caller must set a target
 * fragment implementing OnUpdateDataSetListener before showing the dialog.
 */
package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class LiveStatsSelectionDialogFragment extends DialogFragment {

    /**
     * Slot key whose stored data type this dialog changes; it is read from the arguments in
     * onCreate and passed unchanged to SettingsUtils.saveDataSetTypeAtPos.
     */
    String liveStatPos;

    /**
     * Target fragment that is told to refresh after a new type has been saved; set in onCreate.
     */
    private OnUpdateDataSetListener callback;

    public interface OnUpdateDataSetListener {
        /**
         * Carries no data, so the listener has to read the new type back from the settings.
         */
        void onUpdateDataSet();
    }


    /**
     * Keys for four display slots; each is a string of the kind newInstance accepts and
     * selectDataType passes to SettingsUtils as the slot.
     */
    public static final String LIVE_DATA_SET_POSITION_1 = "live_data_set_pos_1";
    public static final String LIVE_DATA_SET_POSITION_2 = "live_data_set_pos_2";
    public static final String LIVE_DATA_SET_POSITION_3 = "live_data_set_pos_3";
    public static final String LIVE_DATA_SET_POSITION_4 = "live_data_set_pos_4";

    /**
     * Type codes stored per slot, numbered 1 to 12; each button wired in onViewCreated maps to
     * exactly one of them, and no code 0 is used here.
     */
    public static final int LIVE_DATA_SET_SPEED = 1;
    public static final int LIVE_DATA_SET_AVG_SPEED = 2;
    public static final int LIVE_DATA_SET_DISTANCE = 3;
    public static final int LIVE_DATA_SET_CALORIES = 4;
    public static final int LIVE_DATA_SET_ALTITUDE = 5;
    public static final int LIVE_DATA_SET_MAX_ALTITUDE = 6;
    public static final int LIVE_DATA_SET_MIN_ALTITUDE = 7;
    public static final int LIVE_DATA_SET_POWER = 8;
    public static final int LIVE_DATA_SET_MAX_SPEED = 9;
    public static final int LIVE_DATA_SET_STEP_COUNT = 10;
    public static final int LIVE_DATA_SET_CURRENT_PACE = 11;
    public static final int LIVE_DATA_SET_AVG_PACE = 12;

    /**
     * The slot is stored in the argument bundle under "lsp" rather than in a field, because
     * arguments are kept with the fragment state and survive the framework re-creating the
     * fragment.
     */
    public static LiveStatsSelectionDialogFragment newInstance(String liveStatPos) {
        LiveStatsSelectionDialogFragment frag = new LiveStatsSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putString("lsp", liveStatPos);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A target fragment that is not an OnUpdateDataSetListener is only logged here. callback
        // then stays null and selectDataType fails on the first button press.
        try {
            callback = (OnUpdateDataSetListener) getTargetFragment();
        } catch (Exception e) {
            Log.e("EXCEPTION", "Calling Fragment must implement OnUpdateDataSetListener");
        }

        // Requires the fragment to have been built through newInstance; otherwise there are no
        // arguments to read the slot from.
        liveStatPos = getArguments().getString("lsp");

        // Called in onCreate because the style has to be set before onCreateDialog builds the
        // window; theme 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Not a framework callback. onCreateDialog calls it with a null container, so the inflated
     * layout comes back unattached and can be handed to the builder.
     */
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_stats_selection_fragment_dialog, container);
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity())
                        .setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = onCreateDialogView(inflater, null, null);
        onViewCreated(v, null); // the view is inflated here, so the listeners have to be set up manually
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Every one of these ids has to exist in live_stats_selection_fragment_dialog, because
        // each findViewById result is used directly to attach its listener.
        view.findViewById(R.id.live_stats_selection_fragment_dialog_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_SPEED);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_avg_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_AVG_SPEED);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_distance_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_DISTANCE);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_calories_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_CALORIES);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_altitude_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_ALTITUDE);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_max_altitude_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_MAX_ALTITUDE);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_min_altitude_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_MIN_ALTITUDE);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_power_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_POWER);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_max_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_MAX_SPEED);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_steps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_STEP_COUNT);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_pace_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_CURRENT_PACE);
            }
        });
        view.findViewById(R.id.live_stats_selection_fragment_dialog_avg_pace_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_AVG_PACE);
            }
        });
    }

    /**
     * Order matters: the type is saved before the listener is notified, because the notification
     * carries no value and the listener can only see the new choice through the settings. For
     * example, pressing the steps button for slot "live_data_set_pos_2" passes that key and 10 to
     * saveDataSetTypeAtPos, then the target refreshes, then the dialog closes.
     */
    public void selectDataType(int dataType) {
        SettingsUtils.saveDataSetTypeAtPos(getActivity(), liveStatPos, dataType);
        callback.onUpdateDataSet();
        // Closing after every choice means one press changes exactly one slot.
        getDialog().dismiss();
    }
}
