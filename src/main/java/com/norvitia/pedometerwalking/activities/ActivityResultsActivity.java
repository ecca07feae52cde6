/*
 * Loads one saved track from the database, converts its distance, speeds and altitudes to metric
 * or imperial units, and writes every figure as one multi-line string into a single TextView. The
 * layout, the track and the units setting are each read once, in onCreate.
 */
package com.norvitia.pedometerwalking.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.norvitia.pedometerwalking.utils.UnitConversions;

import java.util.Locale;

/**
 * Shows the figures of the saved track whose id comes in the "tripID" extra, in the units chosen
 * in settings.
 */
public class ActivityResultsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // The id read defaults to -1 when the intent carries no "tripID" extra.
        FitnessActivityData track = DatabaseHelper.getInstance(this).getTrack(getIntent().getLongExtra("tripID", -1));
        // String.matches needs the whole setting to equal "meters"; any other value selects
        // imperial units.
        boolean unitsMetrics = SettingsUtils.getUnitsSetting(this).matches("meters");
        // Index 0 is the converted number and index 1 its unit label, joined below with a space.
        String[] distance = UnitConversions.getDistanceParts(this, track.totalDistance, unitsMetrics);
        String speedUnits = UnitConversions.getSpeedUnits(this, unitsMetrics);
        String heightUnits = UnitConversions.getHeightUnits(this, unitsMetrics);

        // Calories and both altitudes are truncated with an int cast, not rounded; the altitudes
        // go through Locale.US so the digits stay ASCII on any device locale.
        String results = track.startTime
                + "\n" + getString(R.string.elapsed_time) + ": " + track.elapsedTime
                + "\n" + getString(R.string.distance) + ": " + distance[0] + " " + distance[1]
                + "\n" + getString(R.string.average_speed) + ": " + UnitConversions.getSpeedValue((float) track.avgSpeed, unitsMetrics) + " " + speedUnits
                + "\n" + getString(R.string.maximum_speed) + ": " + UnitConversions.getSpeedValue((float) track.maxSpeed, unitsMetrics) + " " + speedUnits
                + "\n" + getString(R.string.calories) + ": " + (int) track.totalCalories + " " + getString(R.string.calorie_unit)
                + "\n" + getString(R.string.steps) + ": " + track.stepCount
                + "\n" + getString(R.string.maximum_altitude) + ": " + String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(track.maxAltitude, unitsMetrics)) + " " + heightUnits
                + "\n" + getString(R.string.minimum_altitude) + ": " + String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(track.minAltitude, unitsMetrics)) + " " + heightUnits;
        ((TextView) findViewById(R.id.activity_results_text)).setText(results);
    }
}
