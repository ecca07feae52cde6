/*
 * Sums recorded walking tracks over a user-chosen date window and shows the totals. The spinner
 * picks the window length and the date picker sets its first day. Either change ends in
 * dataSumResults, which turns the shared calendarFromDate and calendarToDate fields into a
 * millisecond range, loads tracks from DatabaseHelper and hands them to calculateAndSetResults for
 * display. The chosen spinner position is kept in pos, so a later date change reuses it. The
 * metric flag is reread from the application's global preferences on every refresh.
 */
package com.norvitia.pedometerwalking.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class StatisticsFragment extends Fragment implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener{

    private TextView datePickerTextView;
    private DatePickerDialog datePickerDialog;
    /**
     * First day of the window. It holds the picked date and is reset to midnight on each query.
     */
    private Calendar calendarFromDate;
    /**
     * End-of-window calendar, rebuilt from calendarFromDate's date on every query and then moved
     * forward by the chosen range.
     */
    private Calendar calendarToDate;
    private SimpleDateFormat fmt;
    private boolean unitsMetrics;
    private View rootView;
    /**
     * End bound of the current query in milliseconds, set by the switch in dataSumResults.
     */
    long toDateInMillis;
    private DatabaseHelper myDb;
    private ArrayList <FitnessActivityData> tracksArrayList;
    /**
     * Last spinner position. It starts at 0, which dataSumResults treats as a single day.
     */
    private int pos;

    public StatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);

        NorvitiaWalkingApplication app = (NorvitiaWalkingApplication) getActivity().getApplication();
        unitsMetrics = app.globalPreferences.unitsMetrics;
        calendarToDate = Calendar.getInstance();
        calendarFromDate = Calendar.getInstance();
        datePickerTextView = (TextView)rootView.findViewById(R.id.activity_statistics_date_picker_tv);

        // d.M.yyyy prints day and month without leading zeros. The trailing spaces pad the label
        // text.
        fmt = new SimpleDateFormat("d.M.yyyy");
        datePickerTextView.setText(fmt.format(calendarFromDate.getTimeInMillis()) + "   ");

        // The picker opens on today's date, the same date calendarFromDate starts with.
        datePickerDialog = new DatePickerDialog(getActivity(), this, calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));
        myDb = DatabaseHelper.getInstance(getActivity());

        // Setting the adapter makes the spinner report position 0 through onItemSelected once it
        // is laid out, and that runs the first dataSumResults.
        Spinner();
        ShowDatePickerDialog();

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The position is stored so a later onDateSet recomputes with the same range.
        this.pos = pos;
        dataSumResults();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    public void Spinner(){

        Spinner spinner = (Spinner) rootView.findViewById(R.id.activity_statistics_spinner);
// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.activity_statistics_spinner_array, R.layout.spinner_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

    }

    public void ShowDatePickerDialog(){

        datePickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

    }

    //implementation of the method in DatePicker Dialog to be applied when a date is in place
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day change here. The leftover time of day is cleared by
        // calendarSetMorningTime inside dataSumResults.
        calendarFromDate.set(year, month, dayOfMonth);
        String date = fmt.format(calendarFromDate.getTimeInMillis());
        datePickerTextView.setText(date + "    ");
        dataSumResults();
    }

    public void dataSumResults(){


        // Copies only the date into calendarToDate. The time of day it already holds is kept until
        // calendarSetNightTime runs.
        calendarToDate.set(calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));
        calendarSetMorningTime();
        long fromDateInMillis = calendarFromDate.getTimeInMillis();
        // Positions map to ranges: 0 is the picked day, 1 is that day plus 6 more (7 days), 2 runs
        // to the same day next month, 3 runs to the same day next year, and 4 covers every record
        // up to now. Example: day D at position 1 gives a range from D 00:00:00.000 to day D+6.
        switch (pos){

            case 0:
                // toDateInMillis is read before calendarSetNightTime below. The end bound
                // therefore uses whatever time of day calendarToDate holds at this point: the time
                // it was created on the first query, and 23:59:59.999 on later ones.
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;
            case 1:
                calendarToDate.add(Calendar.DATE, 6);
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;

            case 2:
                calendarToDate.add(Calendar.MONTH, 1);
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;
            case 3:
                calendarToDate.add(Calendar.YEAR, 1);
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;

            case 4:
                // An all-time query starts at epoch 0 and ends at the current instant.
                // calendarSetNightTime afterwards does not change this range.
                fromDateInMillis = 0;
                toDateInMillis = Calendar.getInstance().getTimeInMillis();
                break;
            default:
                break;
        }
        calendarSetNightTime();
        // The range just built is passed to the database, and the returned list replaces the one
        // from the previous query.
        tracksArrayList = myDb.getListOfTracks(fromDateInMillis, toDateInMillis);
        calculateAndSetResults();
    }


    public void calculateAndSetResults(){

        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

        timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        TextView distance;
        TextView calories;
        TextView elapsedTime;
        TextView distance_units;
        TextView number_of_tracks;
        TextView total_elapsed_time;
        TextView steps;
        float totalDistanceSum= 0f;
        double totalCaloriesSum= 0.0;
        int sumOfElapsedTimeInSeconds = 0;
        long sumOfTotalElapsedTime = 0;
        int stepViewSum = 0;

        String total_elapsed_time_sum;
        String caloriesSum;
        FitnessActivityData temp;

        number_of_tracks = (TextView)rootView.findViewById(R.id.activity_statistics_number_of_tracks);

        NorvitiaWalkingApplication app = (NorvitiaWalkingApplication) getActivity().getApplication();
        // The unit flag is re-read here, so a unit change made elsewhere takes effect on the next
        // refresh without recreating the view.
        unitsMetrics = app.globalPreferences.unitsMetrics;

        distance = (TextView)rootView.findViewById(R.id.activity_statistics_distance_sum);
        elapsedTime= (TextView)rootView.findViewById(R.id.activity_statistics_elapsed_sum);
        calories = (TextView)rootView.findViewById(R.id.activity_statistics_calorie_sum);
        distance_units = (TextView)rootView.findViewById(R.id.activity_statistics_distance_sum_units_tv);
        total_elapsed_time = (TextView)rootView.findViewById(R.id.activity_statistics_total_time);
        steps = (TextView)rootView.findViewById(R.id.fragment_statistics_number_of_steps);


        // While app.isRecording is true and the list's entry at index 0 is the track being
        // recorded, that entry is left out of every sum, and the track count below is reduced by
        // one to match. Otherwise every entry is counted.
        boolean amIRecording = app.isRecording && !tracksArrayList.isEmpty()
                && tracksArrayList.get(0).trackId == myDb.tripID;
        if (amIRecording ) {
            for(int i=1; i<tracksArrayList.size(); i++) {
                temp = tracksArrayList.get(i);
                totalDistanceSum += temp.totalDistance;
                totalCaloriesSum += temp.totalCalories;
                sumOfElapsedTimeInSeconds += temp.elapsedSeconds;
                // Wall-clock duration of each track, in the units of its timestamps. It is divided
                // by 1000 below before being formatted as seconds.
                sumOfTotalElapsedTime += (temp.finishTimestamp - temp.startTimestamp);
                stepViewSum += temp.stepCount;
            }
        }else{
            for(int i=0; i<tracksArrayList.size(); i++) {
                temp = tracksArrayList.get(i);
                totalDistanceSum += temp.totalDistance;
                totalCaloriesSum += temp.totalCalories;
                sumOfElapsedTimeInSeconds += temp.elapsedSeconds;
                sumOfTotalElapsedTime += (temp.finishTimestamp - temp.startTimestamp);
                stepViewSum += temp.stepCount;
            }
        }

        String tracks = String.valueOf(tracksArrayList.size());
        if(amIRecording){
            tracks = String.valueOf(tracksArrayList.size() - 1);

        }
        String[] trackDistanceValues = UnitConversions.getDistanceParts(getActivity(), totalDistanceSum, unitsMetrics);

        // Calories are cut to a whole number, not rounded: a sum of 152.9 shows as "152".
        caloriesSum = String.format(Locale.US, "%d", (int)totalCaloriesSum);



        // Integer division drops the remainder, so 90,999 becomes 90 seconds.
        sumOfTotalElapsedTime = sumOfTotalElapsedTime/1000;
        total_elapsed_time_sum = UnitConversions.convertSecondsToHMmSs(sumOfTotalElapsedTime);

        distance.setText(trackDistanceValues[0]);
        calories.setText(caloriesSum);
        // This shows the summed elapsedSeconds of the tracks, next to the wall-clock total built
        // from the timestamps.
        elapsedTime.setText(UnitConversions.convertSecondsToHMmSs(sumOfElapsedTimeInSeconds));
        distance_units.setText(trackDistanceValues[1]);
        number_of_tracks.setText(tracks);
        total_elapsed_time.setText(total_elapsed_time_sum);
        steps.setText("" + stepViewSum);
    }

    /**
     * Moves calendarFromDate to 00:00:00.000 of its day, the inclusive start of the range.
     */
    public void calendarSetMorningTime(){

        calendarFromDate.set(Calendar.HOUR_OF_DAY, 0);
        calendarFromDate.set(Calendar.MINUTE, 0);
        calendarFromDate.set(Calendar.SECOND, 0);
        calendarFromDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Moves calendarToDate to the last millisecond of its day.
     */
    public void calendarSetNightTime(){

        calendarToDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarToDate.set(Calendar.MINUTE, 59);
        calendarToDate.set(Calendar.SECOND, 59);
        calendarToDate.set(Calendar.MILLISECOND, 999);
    }
}
