/*
 * Shows a small panel of six map appearance tiles near a given screen position and applies the one
 * the user taps. newInstance stores the vertical source position, and onCreate reads it back and
 * takes the target fragment as the listener. onCreateDialog inflates the panel and wires each tile
 * through onViewCreated. A tap saves the map type and style preference through SettingsUtils,
 * reads the resulting MapStyleOptions back and passes both to the listener, and the dialog stays
 * open until the close button is pressed. onStart and onCreateView adjust the window, giving it
 * lighter dimming and a top-right position offset from the source position.
 */
package com.norvitia.pedometerwalking.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class MapStylesSelectionDialog extends DialogFragment {
    /**
     * Root of the inflated panel, kept so onCreateView can return the view that onCreateDialog
     * already built.
     */
    View view;
    /**
     * Target fragment that applies the chosen map type and style; set in onCreate.
     */
    private OnUpdateMapStyleListener callback;

    public interface OnUpdateMapStyleListener {
        /**
         * Receives a GoogleMap map type constant together with the style options that
         * SettingsUtils resolved from the saved preference.
         */
        void onUpdateMapStyle(int mapType, MapStyleOptions mapStyleOptions);
    }

    /**
     * Vertical pixel position the panel is placed against; used by setDialogPosition.
     */
    private int sourceY;

    /**
     * The value is stored in the arguments under "sourceY" so it is kept when the fragment is
     * re-created.
     */
    public static MapStylesSelectionDialog newInstance(int sourceY) {
        MapStylesSelectionDialog frag = new MapStylesSelectionDialog();
        Bundle args = new Bundle();
        args.putInt("sourceY", sourceY);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceY = getArguments().getInt("sourceY");


        try {
            callback = (OnUpdateMapStyleListener) getTargetFragment();
        } catch (Exception e) {
            Log.e("EXCEPTION", "Calling Fragment must implement OnUpdateMapStyleListener");
        }

        // Set before onCreateDialog runs, so the window is built without a title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Helper that onCreateDialog calls with a null container; it also stores the root in view for
     * onCreateView to return.
     */
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.map_style_selection_dialog, container);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = onCreateDialogView(inflater, null, null);
        onViewCreated(v, null); // the view is inflated here, so the listeners have to be set up manually
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.map_style_selection_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        // Every tile is the same included layout, so its image and text are looked up inside that
        // tile's LinearLayout; searching from the root would return the first tile's views every
        // time.
        LinearLayout mapSelectType1 = view.findViewById(R.id.map_type_selection_type_1);
        ImageView typeImg = mapSelectType1.findViewById(R.id.include_map_type_img);
        typeImg.setImageResource(R.drawable.map_type_default);
        TextView typeText = mapSelectType1.findViewById(R.id.include_map_type_text);
        typeText.setText(R.string.default_map_type);
        mapSelectType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the style preference saved by
                // SettingsUtils.setMapStylePrefs. Default, satellite, hybrid and terrain all pass
                // the normal style; night and aubergine pass their own and use MAP_TYPE_NORMAL.
                selectMapStyle(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });


        LinearLayout mapSelectType2 = view.findViewById(R.id.map_type_selection_type_2);
        ImageView typeImg2 = mapSelectType2.findViewById(R.id.include_map_type_img);
        typeImg2.setImageResource(R.drawable.map_type_satellite);
        TextView typeText2 = mapSelectType2.findViewById(R.id.include_map_type_text);
        typeText2.setText(getString(R.string.map_type_satellite));
        mapSelectType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapStyle(GoogleMap.MAP_TYPE_SATELLITE, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });


        LinearLayout mapSelectType3 = view.findViewById(R.id.map_type_selection_type_3);
        ImageView typeImg3 = mapSelectType3.findViewById(R.id.include_map_type_img);
        typeImg3.setImageResource(R.drawable.map_type_hybrid);
        TextView typeText3 = mapSelectType3.findViewById(R.id.include_map_type_text);
        typeText3.setText(getString(R.string.map_type_hybrid));
        mapSelectType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapStyle(GoogleMap.MAP_TYPE_HYBRID, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });

        LinearLayout mapSelectType4 = view.findViewById(R.id.map_type_selection_type_4);
        ImageView typeImg4 = mapSelectType4.findViewById(R.id.include_map_type_img);
        typeImg4.setImageResource(R.drawable.map_type_terrain);
        TextView typeText4 = mapSelectType4.findViewById(R.id.include_map_type_text);
        typeText4.setText(getString(R.string.map_type_terrain));
        mapSelectType4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapStyle(GoogleMap.MAP_TYPE_TERRAIN, SettingsUtils.MAP_STYLE_NORMAL);
            }
        });

        LinearLayout mapSelectType5 = view.findViewById(R.id.map_type_selection_type_5);
        ImageView typeImg5 = mapSelectType5.findViewById(R.id.include_map_type_img);
        typeImg5.setImageResource(R.drawable.map_type_night);
        TextView typeText5 = mapSelectType5.findViewById(R.id.include_map_type_text);
        typeText5.setText(getString(R.string.map_type_night));
        mapSelectType5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapStyle(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.MAP_STYLE_NIGHT);
            }
        });

        LinearLayout mapSelectType6 = view.findViewById(R.id.map_type_selection_type_6);
        ImageView typeImg6 = mapSelectType6.findViewById(R.id.include_map_type_img);
        typeImg6.setImageResource(R.drawable.map_type_aubergine);
        TextView typeText6 = mapSelectType6.findViewById(R.id.include_map_type_text);
        typeText6.setText(getString(R.string.map_type_aubergine));
        mapSelectType6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapStyle(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.MAP_STYLE_AUBERGINE);
            }
        });
    }

    /**
     * The style preference is written before getMapStyle is called, because that method takes only
     * a context and so builds its options from what is stored. For example, the night tile stores
     * MAP_TYPE_NORMAL and MAP_STYLE_NIGHT, and the listener then receives MAP_TYPE_NORMAL with the
     * options SettingsUtils returns for that stored preference. The dialog is not dismissed here.
     */
    public void selectMapStyle(int mapType, int mapStylePrefs) {

        SettingsUtils.setMapType(getContext(), mapType);
        SettingsUtils.setMapStylePrefs(getContext(), mapStylePrefs);
        MapStyleOptions mapStyleOptions = SettingsUtils.getMapStyle(getContext());
        callback.onUpdateMapStyle(mapType, mapStyleOptions);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs once the dialog window exists. A dim amount of 0.20 draws only a light shade behind
        // the panel, on the scale where 0 means no dimming and 1 means fully dark.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.20f;
        window.setAttributes(windowParams);
    }

    /**
     * Positions the window and returns the view inflated in onCreateDialog; this relies on
     * DialogFragment creating the dialog before onCreateView, since setDialogPosition reads
     * getDialog().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setDialogPosition();
        return view;
    }

    // Places the dialog at the top right, 40dp above the given source position
    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP gravity, y is the offset from the top edge; on a screen of density 2.0,
        // dpToPx(40f) is 80, so a sourceY of 500 gives a y of 420.
        params.y = this.sourceY - dpToPx(40f);
        window.setAttributes(params);
    }

    /**
     * Converts density-independent pixels to pixels using the activity's display metrics, and the
     * int cast truncates: 40dp at density 1.5 gives 60, and 41dp gives 61 (61.5 truncated).
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

}
