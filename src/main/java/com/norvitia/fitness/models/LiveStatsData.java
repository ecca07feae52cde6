/*
 * Turns a user's choice of three live-stat slots into data-type codes and formats one field of a
 * FitnessActivityParcelable into a label and value for display. updateDataTypes reads each slot's
 * stored type from settings, with a step-count or speed default for the first slot. A caller then
 * passes each code and the latest data to getDataValues, which builds a localized label with units
 * and a number formatted in metric or imperial units. As the dialog's update listener,
 * onUpdateDataSet reruns updateDataTypes.
 */
package com.norvitia.fitness.models;

import android.content.Context;

import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.dialogs.LiveStatsSelectionDialogFragment;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.norvitia.pedometerwalking.utils.UnitConversions;

import java.util.Locale;

public class LiveStatsData implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {

    /**
     * Used to read settings, to check for a step sensor, and to reach the application object and
     * its string resources.
     */
    private Context context;

    public LiveStatsData(Context context){
        this.context = context;
    }

    @Override
    public void onUpdateDataSet() {
        updateDataTypes();
    }

    /**
     * Returns three codes in slot order, with index 0 for position 1; each comes from
     * SettingsUtils.getDataSetTypeAtPos under its own key.
     */
    public int[] updateDataTypes(){
        // first slot defaults to speed (1), or to steps (10) when a step sensor exists
        int defaultData1 = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED;

        // Only changes the fallback value passed for slot 1, so a stored choice is read the same
        // way either way.
        if (StepsProvider.stepSensorAvailable(context))
            defaultData1 = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_STEP_COUNT;

        // remaining slots default to calories (4) and distance (3)
        int[] dataTypes = {
                SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_1", defaultData1),
                SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_2", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES),
                SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_3", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE)
        };

        return dataTypes;
    }

    public String[] getDataValues(int dataType, FitnessActivityParcelable fitnessActivityParcelable){
        // Requires the application class to be NorvitiaWalkingApplication; the metric flag is read
        // on every call, so a unit change shows up on the next refresh.
        NorvitiaWalkingApplication app = (NorvitiaWalkingApplication) context.getApplicationContext();
        boolean metricUnits = app.globalPreferences.unitsMetrics;
        Context appContext = app.getApplicationContext();

        // values[0] is the label, with units in parentheses where they apply, and values[1] is the
        // formatted value.
        String[] values = new String[2];

        if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED) {
            values[0] = appContext.getString(R.string.speed) + "(" + UnitConversions.getSpeedUnits(appContext, metricUnits) + ")";
            values[1] = UnitConversions.getSpeedValue(fitnessActivityParcelable.currentSpeed, metricUnits);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE) {
            values[0] = appContext.getString(R.string.distance) + "(" + UnitConversions.getDistanceUnits(appContext, metricUnits) + ")";
            float distance = UnitConversions.getDistanceValue(fitnessActivityParcelable.totalDistance, metricUnits);
            // Precision drops to one decimal above 9.9 so the text stays short: 12.345 shows as
            // "12.3", while 9.9 itself is not greater and shows as "9.90". Locale.US keeps '.' as
            // the decimal separator on every device locale.
            if (distance > 9.9)
                values[1] = String.format(Locale.US, "%.1f", distance);
            else
                values[1] = String.format(Locale.US, "%.2f", distance);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES) {
            values[0] = appContext.getString(R.string.calories) + "(" + appContext.getString(R.string.calorie_unit) + ")";
            // The int cast truncates instead of rounding, so 152.8 calories shows as "152"; the
            // altitude and power branches truncate the same way.
            values[1] = String.format(Locale.US, "%d", (int) fitnessActivityParcelable.totalCalories);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_ALTITUDE) {
            values[0] = appContext.getString(R.string.altitude) + "(" + UnitConversions.getHeightUnits(appContext, metricUnits) + ")";
            values[1] = String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivityParcelable.currentAltitude, metricUnits));
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MAX_SPEED) {
            values[0] = appContext.getString(R.string.maximum_speed) + "(" + UnitConversions.getSpeedUnits(appContext, metricUnits) + ")";
            values[1] = UnitConversions.getSpeedValue(fitnessActivityParcelable.maxSpeed, metricUnits);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_AVG_SPEED) {
            values[0] = appContext.getString(R.string.average_speed) + "(" + UnitConversions.getSpeedUnits(appContext, metricUnits) + ")";
            values[1] = UnitConversions.getSpeedValue(fitnessActivityParcelable.averageSpeed, metricUnits);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MAX_ALTITUDE) {
            values[0] = appContext.getString(R.string.maximum_altitude) + "(" + UnitConversions.getHeightUnits(appContext, metricUnits) + ")";
            values[1] = String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivityParcelable.maxAltitude, metricUnits));
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MIN_ALTITUDE) {
            values[0] = appContext.getString(R.string.minimum_altitude) + "(" + UnitConversions.getHeightUnits(appContext, metricUnits) + ")";
            values[1] = String.format(Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivityParcelable.minAltitude, metricUnits));
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POWER) {
            values[0] = appContext.getString(R.string.power) + "(" + appContext.getString(R.string.power_units) + ")";
            values[1] = String.format(Locale.US, "%d", (int) fitnessActivityParcelable.powerWatts);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_STEP_COUNT) {
            // Steps are a plain count, so this label gets no unit suffix.
            values[0] = appContext.getString(R.string.steps);
            values[1] = String.format(Locale.US, "%d", fitnessActivityParcelable.stepCount);
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CURRENT_PACE) {
            values[0] = appContext.getString(R.string.current_pace) + "(" + appContext.getString(R.string.minutes) + "/" + UnitConversions.getDistanceUnits(appContext, metricUnits) + ")";
            // Pace arrives already formatted as a string and is used as is.
            values[1] = fitnessActivityParcelable.currentPace;
        } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_AVG_PACE) {
            values[0] = appContext.getString(R.string.avg_pace) + "(" + appContext.getString(R.string.minutes) + "/" + UnitConversions.getDistanceUnits(appContext, metricUnits) + ")";
            values[1] = fitnessActivityParcelable.avgPace;
        }else {
            values[0] = appContext.getString(R.string.speed) + "(" + UnitConversions.getSpeedUnits(appContext, metricUnits) + ")";
            values[1] = UnitConversions.getSpeedValue(fitnessActivityParcelable.currentSpeed, metricUnits);
        }

        return values;
    }

}
