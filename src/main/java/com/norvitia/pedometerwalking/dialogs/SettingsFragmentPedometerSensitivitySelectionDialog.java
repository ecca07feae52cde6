/*
 * Lets the user pick one of five pedometer sensitivity levels on a seek bar and saves the level
 * when OK is pressed. sensitivityLevelSelection reads the stored value into selectedValue and
 * positions the bar through setProgress. It then snaps every move to one of the stops 0, 25, 50,
 * 75 or 100 and sets selectedValue to the matching constant. The OK handler writes selectedValue
 * through SettingsUtils, while Cancel leaves the stored value as it was. onCreateDialog builds the
 * view itself and calls onViewCreated by hand, because the framework would not do so for a view it
 * did not create.
 */
package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

public class SettingsFragmentPedometerSensitivitySelectionDialog
        extends DialogFragment {

    /**
     * Level that OK will store. It starts as the stored value, so pressing OK without moving the
     * bar writes back the same value, even one that matches no constant.
     */
    private int selectedValue;
    /**
     * Stored values for the five stops, from bar position 0 up to 100. The number falls as the
     * level rises, and setProgress and the listener must map them the same way.
     */
    public static final int SENSITIVITY_LEVEL_LOWEST = 50;
    public static final int SENSITIVITY_LEVEL_LOW = 33;
    public static final int SENSITIVITY_LEVEL_MEDIUM = 22;
    public static final int SENSITIVITY_LEVEL_HIGH = 15;
    public static final int SENSITIVITY_LEVEL_HIGHEST = 6;

    public static SettingsFragmentPedometerSensitivitySelectionDialog newInstance() {
        return new SettingsFragmentPedometerSensitivitySelectionDialog();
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
     * Only onCreateDialog calls this, with a null container, so the layout is returned unattached
     * for the builder.
     */
    public View onCreateDialogView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(
                R.layout.fragment_profile_height_selection_dialog,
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
                                SettingsUtils.setPedometerSensitivityValue(
                                        getActivity(),
                                        selectedValue
                                );
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(
                        R.string.prompt_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {
                                dialog.cancel();
                            }
                        }
                );

        final View v = onCreateDialogView(
                getActivity().getLayoutInflater(),
                null,
                null
        );
        // Binds the seek bar; the framework would skip this step because the view does not come
        // from onCreateView.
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
        
        sensitivityLevelSelection(view);
    }

    public void sensitivityLevelSelection(View view) {
        
        final SeekBar sensitivitySeekBar = view.findViewById(
                R.id.pedometer_sensitivity_selection_seek_bar
        );
        // Set before setProgress so that position 100 is in range.
        sensitivitySeekBar.setMax(100);
        
        selectedValue = SettingsUtils.getPedometerSensitivityValue(getActivity());
        // Runs before the listener is attached, so the initial positioning does not change
        // selectedValue.
        sensitivitySeekBar.setProgress(setProgress());
        
        sensitivitySeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(
                            final SeekBar seekBar,
                            final int progress, 
                            final boolean fromUser) {
                        // Snaps to the nearest stop at or above progress: for example, 40 becomes
                        // 50 and selectedValue becomes 22. The setProgress call can re-enter this
                        // method with the stop's own value, which lands in the same branch.
                        if (progress <= 0) {
                            seekBar.setProgress(0);
                            selectedValue = SENSITIVITY_LEVEL_LOWEST;
                        } else if (progress <= 25) {
                            seekBar.setProgress(25);
                            selectedValue = SENSITIVITY_LEVEL_LOW;
                        } else if (progress <= 50) {
                            seekBar.setProgress(50);
                            selectedValue = SENSITIVITY_LEVEL_MEDIUM;
                        } else if (progress <= 75) {
                            seekBar.setProgress(75);
                            selectedValue = SENSITIVITY_LEVEL_HIGH;
                        } else if (progress <= 100) {
                            seekBar.setProgress(100);
                            selectedValue = SENSITIVITY_LEVEL_HIGHEST;
                        }
                    }

                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                }
        );
        
    }

    /**
     * Maps the stored sensitivity back to a bar position, for example a stored 15 gives 75. It
     * reads settings again rather than using selectedValue.
     */
    public int setProgress() {
        // Unknown values fall back to the medium position.
        int progress = 50;
        
        int sensitivity = SettingsUtils.getPedometerSensitivityValue(getActivity());
        switch (sensitivity) {
            case SENSITIVITY_LEVEL_LOWEST:
                progress = 0;
                break;
            case SENSITIVITY_LEVEL_LOW:
                progress = 25;
                break;
            case SENSITIVITY_LEVEL_MEDIUM:
                progress = 50;
                break;
            case SENSITIVITY_LEVEL_HIGH:
                progress = 75;
                break;
            case SENSITIVITY_LEVEL_HIGHEST:
                progress = 100;
                break;
        }
        
        return progress;
    }

}
