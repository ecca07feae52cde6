/*
 * Lets the user enter body weight with two number pickers, one for the whole part (30 to 300) and
 * one for tenths (0 to 9), shown in kilograms or pounds. The weight field always holds kilograms:
 * setNumberPickersAndUnits converts it for display, and calculateWeight converts picker values
 * back on each change. Switching units also saves the app-wide units setting. Saving writes the
 * weight with the user's stored age to the database, records it as the last weight, and finishes
 * with RESULT_OK.
 */
package com.norvitia.pedometerwalking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.norvitia.pedometerwalking.utils.UnitConversions;

public class AddWeightActivity extends AppCompatActivity {

    /**
     * Always in kilograms, whatever unit the pickers show; seeded from the last saved weight.
     */
    private double weight;
    private ToggleButton metricBtn, imperialBtn;
    private NumberPicker integerNumberPicker;
    private NumberPicker decimalNumberPicker;
    private boolean unitsMetrics;
    private TextView unitsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weight);
        unitsMetrics = SettingsUtils.getUnitsSetting(this).matches("meters");
        weight = SettingsUtils.getLastWeightSetting(this);

        integerNumberPicker = (NumberPicker) findViewById(R.id.activity_add_weight_integer_number_picker);
        integerNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The range applies to the displayed unit, so it covers different kilogram values in
        // metric and imperial.
        integerNumberPicker.setMinValue(30);
        integerNumberPicker.setMaxValue(300);
        integerNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Recomputes weight from both pickers after each user change; setValue from code
                // does not fire this listener, so switching units leaves weight untouched.
                calculateWeight();
            }
        });

        decimalNumberPicker = (NumberPicker) findViewById(R.id.activity_add_weight_decimal_number_picker);
        decimalNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        decimalNumberPicker.setMinValue(0);
        decimalNumberPicker.setMaxValue(9);
        decimalNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                calculateWeight();
            }
        });

        metricBtn = (ToggleButton) findViewById(R.id.activity_add_weight_metric_button);
        metricBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnitsToMetric(true);
            }
        });

        imperialBtn = (ToggleButton) findViewById(R.id.activity_add_weight_imperial_button);
        imperialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnitsToMetric(false);
            }
        });

        unitsTextView = (TextView) findViewById(R.id.activity_add_weight_units_textview);

        Button saveBtn = (Button) findViewById(R.id.activity_add_weight_save_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWeight();
            }
        });

        setNumberPickersAndUnits();
    }

    private void saveWeight() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        int age = databaseHelper.getUsersAge();
        // The stored age is read back and written again with the new weight, since insertUserData
        // takes both.
        databaseHelper.insertUserData(weight, age);
        SettingsUtils.saveLastWeightSetting(this, weight);
        // Returns the launching intent itself as the result data, with a fixed extra added.
        Intent output = getIntent();
        output.putExtra("key", "smth");
        setResult(RESULT_OK, output);
        finish();
    }

    private void setUnitsToMetric(boolean value) {
        unitsMetrics = value;
        setNumberPickersAndUnits();
        // Also persists the unit choice as the app-wide setting, "meters" or "feet".
        SettingsUtils.saveUnitsSetting(AddWeightActivity.this, unitsMetrics ? "meters" : "feet");
    }

    private void setNumberPickersAndUnits() {
        // Pickers show one decimal, so a kilogram weight of 70.46 displays as 70 and 5; in pounds
        // the converted value is rounded the same way.
        double weightWithCurrentUnits = weight;
        if (!unitsMetrics) {
            weightWithCurrentUnits = UnitConversions.convertKGtoLBS(weight);
        }

        int integerPartOfWeight = getIntPartOfWeight(weightWithCurrentUnits);
        int decimalPartOfWeight = getDecimalPartOfWeight(weightWithCurrentUnits);
        integerNumberPicker.setValue(integerPartOfWeight);
        decimalNumberPicker.setValue(decimalPartOfWeight);

        if (unitsMetrics) {
            metricBtn.setChecked(true);
            imperialBtn.setChecked(false);
            unitsTextView.setText(getString(R.string.kg));
        } else {
            metricBtn.setChecked(false);
            imperialBtn.setChecked(true);
            unitsTextView.setText(getString(R.string.lbl));
        }
    }

    private void calculateWeight() {
        double integerPartOfWeight = integerNumberPicker.getValue();
        double decimalPartOfWeight = decimalNumberPicker.getValue();
        // The tenths picker becomes a fraction: pickers at 72 and 3 give 72.3, stored as is when
        // metric or converted from pounds otherwise.
        decimalPartOfWeight /= 10.0;
        double result = integerPartOfWeight + decimalPartOfWeight;
        if (unitsMetrics) {
            weight = result;
        } else {
            weight = UnitConversions.convertLBSToKG(result);
        }
    }


    /**
     * Whole part of the weight rounded to tenths, so 70.96 gives 71.
     */
    public int getIntPartOfWeight(double weight) {
        // Math.round returns a long, so dividing by 10 is integer division that drops the rounded
        // tenths digit.
        return (int) (Math.round(weight * 10.0) / 10);
    }

    /**
     * Tenths digit of the weight rounded to tenths: 70.46 gives 5, and 70.96 gives 0.
     */
    public int getDecimalPartOfWeight(double weight) {
        return (int) (Math.round(weight * 10.0) % 10);
    }
}
