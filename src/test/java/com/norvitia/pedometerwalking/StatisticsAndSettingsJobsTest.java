/*
 * Robolectric tests that drive the statistics and settings screens through their views, dialogs
 * and pickers, then check both the text shown and what the database, preferences or settings hold.
 * Statistics tests save tracks with Tracks.saved before launch, so the screen finds them when it
 * first loads, and they read the sums back as displayed strings. Settings tests open a row's
 * dialog, change one control, press the positive button, and check both the row and the stored
 * value. The activity, controller, database and app used here come from the AppTest base class.
 */
package com.norvitia.pedometerwalking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.norvitia.fitness.models.Tracks;
import com.norvitia.pedometerwalking.activities.AddWeightActivity;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsAndSettingsJobsTest extends AppTest {

    /** Saves a track at noon a year ago. */
    private Calendar savedLastYear() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Noon keeps the track well inside its calendar day, so picking that date finds it at
        // whatever hour the test runs.
        lastYear.set(Calendar.HOUR_OF_DAY, 12);
        // The last value, 700, is what pickLastYearsTrack reads back as the step count.
        Tracks.saved(db(), lastYear.getTimeInMillis(), 500, 20, 300, 700);
        return lastYear;
    }

    /** Picks the day of the track that savedLastYear made; the statistics show that one track. */
    private void pickLastYearsTrack(Calendar lastYear) {
        click(R.id.activity_statistics_date_picker_tv);
        // The click above opens the date picker, so the latest dialog is that picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(lastYear.get(Calendar.YEAR), lastYear.get(Calendar.MONTH), lastYear.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", text(R.id.activity_statistics_number_of_tracks));
        assertEquals("700", text(R.id.fragment_statistics_number_of_steps));
    }

    @Test
    public void statisticsSumTheChosenPeriod() {
        Calendar today = Calendar.getInstance();
        long now = today.getTimeInMillis();
        // Midnight today is the lower bound; placing the tracks a third and a half of the way from
        // midnight to now keeps both of them today and in the past, whenever the test runs.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long midnight = today.getTimeInMillis();
        // Two tracks today: 1000 + 2000 gives the 3 km sum, 50.5 + 100.2 = 150.7 shows as 150, 600
        // + 1200 seconds gives 0:30:00, and 1200 + 2500 gives 3700 steps.
        Tracks.saved(db(), midnight + (now - midnight) / 3, 1000, 50.5, 600, 1200);
        Tracks.saved(db(), midnight + (now - midnight) / 2, 2000, 100.2, 1200, 2500);
        Calendar lastYear = savedLastYear();
        launch();
        tab(R.id.statistics_activity);

        // The year-old track lies outside today, so only two tracks are counted.
        assertEquals("2", text(R.id.activity_statistics_number_of_tracks));
        assertEquals("3", text(R.id.activity_statistics_distance_sum));
        assertEquals("km", text(R.id.activity_statistics_distance_sum_units_tv));
        assertEquals("150", text(R.id.activity_statistics_calorie_sum));
        assertEquals("0:30:00", text(R.id.activity_statistics_elapsed_sum));
        assertEquals("0:30:00", text(R.id.activity_statistics_total_time));
        assertEquals("3700", text(R.id.fragment_statistics_number_of_steps));

        Spinner period = activity.findViewById(R.id.activity_statistics_spinner);
        // Period index 4 takes in the year-old track as well, which raises the count to 3.
        period.setSelection(4);
        idle();
        assertEquals("3", text(R.id.activity_statistics_number_of_tracks));

        // Index 0 is set again before the date is picked; the picked day then holds only the
        // year-old track.
        period.setSelection(0);
        idle();
        pickLastYearsTrack(lastYear);
    }

    @Test
    public void statisticsDuringARecordingLeaveOutOnlyThatTrack() {
        Calendar lastYear = savedLastYear();
        launch();
        // With a recording under way, today's count is 0, so the running track is not counted.
        start();
        tab(R.id.statistics_activity);
        assertEquals("0", text(R.id.activity_statistics_number_of_tracks));

        // Past tracks are still summed while the recording runs.
        pickLastYearsTrack(lastYear);
    }

    /**
     * Every settings dialog here is found under the same fragment tag, so one helper serves units,
     * gender, age and sensitivity.
     */
    private Dialog openSetting(int row) {
        click(row);
        return dialog(visibleFragment(), "select_data_set_dialog");
    }

    @Test
    public void unitsAndGenderDialogs() {
        launch();
        tab(R.id.nav_settings);
        Dialog units = openSetting(R.id.activity_settings_units_selection);
        units.findViewById(R.id.activity_settings_unit_selection_dialog_imperial_button).performClick();
        press((AlertDialog) units, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Imperial", text(R.id.activity_settings_units_result));
        // Choosing imperial clears the metric flag in the global preferences as well as changing
        // the label.
        assertFalse(app.globalPreferences.unitsMetrics);
        // The weight row follows the unit change and now shows pounds.
        assertEquals("165.3", text(R.id.activity_settings_weight_result));

        Dialog gender = openSetting(R.id.activity_settings_gender_selection);
        gender.findViewById(R.id.activity_settings_gender_selection_dialog_female_button).performClick();
        press((AlertDialog) gender, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Female", text(R.id.activity_settings_gender_result));
        // The label is capitalised, while the stored setting is lower case.
        assertEquals("female", SettingsUtils.getGenderSetting(app));
    }

    @Test
    public void ageDialogKeepsTheAgeOnANonNumber() {
        launch();
        tab(R.id.nav_settings);
        Dialog age = openSetting(R.id.activity_settings_age_selection);
        EditText field = age.findViewById(R.id.activity_settings_age_selection_dialog_edit_age);
        // The field opens filled with the current age, 25.
        assertEquals("25", field.getText().toString());
        field.setText("forty");
        // A non-number is dropped, so both the stored and the shown age stay 25.
        press((AlertDialog) age, DialogInterface.BUTTON_POSITIVE);
        assertEquals(25, db().getUsersAge());
        assertEquals("25", text(R.id.activity_settings_age_result));

        age = openSetting(R.id.activity_settings_age_selection);
        ((EditText) age.findViewById(R.id.activity_settings_age_selection_dialog_edit_age)).setText("41");
        press((AlertDialog) age, DialogInterface.BUTTON_POSITIVE);
        assertEquals(41, db().getUsersAge());
        // Changing the age leaves the stored weight of 75 kg unchanged.
        assertEquals(75, db().getUserWeight(), 0);
        assertEquals("41", text(R.id.activity_settings_age_result));
    }

    private void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        // NumberPicker.setValue does not notify its OnValueChangeListener, so the listener is
        // called by hand with the old and new values, as a scroll would.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void weightIsEnteredInPoundsAndKeptInKilograms() {
        launch();
        tab(R.id.nav_settings);
        click(R.id.activity_settings_weight_selection);
        // The weight row starts AddWeightActivity; its intent is captured here and used to build
        // that activity below.
        Intent intent = nextActivity();
        assertEquals(AddWeightActivity.class.getName(), intent.getComponent().getClassName());
        // try-with-resources closes the controller when the block ends.
        try (ActivityController<AddWeightActivity> weight = Robolectric.buildActivity(AddWeightActivity.class, intent).setup()) {
            AddWeightActivity screen = weight.get();
            screen.findViewById(R.id.activity_add_weight_imperial_button).performClick();
            NumberPicker whole = screen.findViewById(R.id.activity_add_weight_integer_number_picker);
            NumberPicker tenths = screen.findViewById(R.id.activity_add_weight_decimal_number_picker);
            // The stored 80 kg shows as 176.4 lbs.
            assertEquals(176, whole.getValue());
            assertEquals(4, tenths.getValue());
            assertEquals("lbs", text(screen.getWindow().getDecorView(), R.id.activity_add_weight_units_textview));
            pick(whole, 200);
            pick(tenths, 6);
            // 200.6 lbs is 90.99 kg, shown as 91.0.
            screen.findViewById(R.id.activity_add_weight_metric_button).performClick();
            assertEquals(91, whole.getValue());
            assertEquals(0, tenths.getValue());
            // The screen goes back to pounds before saving. The check below shows that the saved
            // kilograms come from 200.6 lbs: 91.0 kg would miss 200.6 / 2.2046 ≈ 90.99 by more
            // than the 1e-3 tolerance.
            screen.findViewById(R.id.activity_add_weight_imperial_button).performClick();
            screen.findViewById(R.id.activity_add_weight_save_button).performClick();
            assertTrue(screen.isFinishing());
        }
        assertEquals(200.6 / 2.2046, db().getUserWeight(), 1e-3);
        // Saving in pounds also sets the units setting to SETTINGS_FEET.
        assertEquals(SettingsUtils.SETTINGS_FEET, SettingsUtils.getUnitsSetting(app));
        // Pausing and resuming makes the settings screen show the weight saved by the other
        // activity.
        controller.pause().resume();
        assertEquals("200.6", text(R.id.activity_settings_weight_result));
    }

    @Test
    public void autoPauseSensitivityAndPrivacyPolicy() {
        launch();
        tab(R.id.nav_settings);
        ((Switch) activity.findViewById(R.id.fragment_settings_auto_pause_on_off_switch)).setChecked(true);
        assertTrue(SettingsUtils.getAutoPauseOn(app));

        // With no step sensor, the sensitivity row is visible; the last test covers the opposite
        // case.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_settings_pedometer_sensitivity_selection).getVisibility());
        Dialog sensitivity = openSetting(R.id.activity_settings_pedometer_sensitivity_selection);
        SeekBar bar = sensitivity.findViewById(R.id.pedometer_sensitivity_selection_seek_bar);
        assertEquals(50, bar.getProgress());
        bar.setProgress(80);
        // The bar opens at 50, and setting 80 reads back as 100; after the positive button, the
        // stored sensitivity is 6.
        assertEquals(100, bar.getProgress());
        press((AlertDialog) sensitivity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, SettingsUtils.getPedometerSensitivityValue(app));

        click(R.id.activity_settings_privacy_policy);
        Intent policy = nextActivity();
        // The privacy-policy row opens a VIEW intent on a web link.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getData().toString().startsWith("http"));
    }

    @Test
    public void sensitivityIsHiddenWithAStepSensor() {
        // The sensor is added before launch, so the settings screen sees it when first shown.
        addStepSensor();
        launch();
        tab(R.id.nav_settings);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_settings_pedometer_sensitivity_selection).getVisibility());
    }
}
