package com.norvitia.pedometerwalking;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.pedometerwalking.utils.UnitConversions;

import java.util.ArrayList;

/**
 * Lists recorded activities, showing start time, elapsed time and total distance in the unit
 * chosen in settings.
 */
public class ActivityAdapter extends ArrayAdapter<FitnessActivityData> {
    private String units = "meters";
    String[] results;

    public ActivityAdapter(Context context, ArrayList<FitnessActivityData> fitnessActivityData) {
        super(context, 0, fitnessActivityData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        FitnessActivityData track = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activities_adapter_custom_list_view, parent, false);
        }

        // Units are read on every getView, so a change of setting shows up on the next redraw
        // without rebuilding the adapter.
        SharedPreferences prefs = getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        units = prefs.getString("units", "meters");
        // Any value other than "meters" is treated as non-metric.
        boolean unitsMetrics = units.matches("meters");

        // The first part is the distance number and the second its unit label, shown in separate
        // text views.
        results = UnitConversions.getDistanceParts(getContext(), track.totalDistance, unitsMetrics);
        // Lookup view for data population
        TextView description = (TextView) convertView.findViewById(R.id.my_trips_fragment_list_view_description_text);
        TextView elapsedTime = (TextView) convertView.findViewById(R.id.my_trips_fragment_list_view_elapsed_time_text);

        TextView distanceText = (TextView) convertView.findViewById(R.id.my_trips_fragment_list_view_distance_text);
        TextView distanceUnits = (TextView) convertView.findViewById(R.id.my_trips_fragment_list_view_distance_units);
        // Populate the data into the template view using the data object
        elapsedTime.setText(track.elapsedTime);
        description.setText(track.startTime);

        // Concatenating with an empty string ensures the String overload of setText is used, not
        // the resource-id overload.
        distanceText.setText("" + results[0]);
        distanceUnits.setText(results[1]);
        // Return the completed view to render on screen
        return convertView;
    }
}
