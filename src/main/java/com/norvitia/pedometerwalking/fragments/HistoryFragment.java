/*
 * Shows saved walking tracks from the database in a list. Tapping a track opens its results
 * screen. A long-press records the track id and shows a deletion dialog, and deleteActivity later
 * removes that id and rebuilds the list. While the application reports a recording in progress,
 * the first track returned by getAllTracks is left out, and every position lookup goes through
 * that shorter list. The options menu starts a backup or a restore; each first makes sure
 * write-storage permission is held and resumes under its own request code once the user answers.
 */
package com.norvitia.pedometerwalking.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.pedometerwalking.ActivityAdapter;
import com.norvitia.pedometerwalking.NorvitiaWalkingApplication;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.activities.ActivityResultsActivity;
import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.dialogs.HistoryFragmentActivityDeletionDialog;
import com.norvitia.pedometerwalking.utils.AppRater;
import com.norvitia.pedometerwalking.utils.FilesUtils;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    NorvitiaWalkingApplication app;
    /**
     * Every track from the last database load, in getAllTracks order; reassigned on each deletion.
     */
    ArrayList<FitnessActivityData> tracksArrayList = new ArrayList<>();
    /**
     * Copy of tracksArrayList without its index-0 entry. It is the adapter's data only while
     * app.isRecording is true, and in that mode list positions index into it.
     */
    ArrayList<FitnessActivityData> listOfTracksWhenIsRecordingTrue = new ArrayList<>();
    DatabaseHelper myDb;
    private ActivityAdapter adapter;
    /**
     * Extra key for passing a track id; the click handler writes the same literal "tripID".
     */
    public static final String tripIDExtra = "tripID";
    ListView listView;
    /**
     * Track id picked by the most recent long-press, consumed later by deleteActivity.
     */
    long tripID;
    Cursor cursor;
    Object mActionMode;
    /**
     * Request codes that let onRequestPermissionsResult tell whether a granted permission should
     * continue a backup or a restore.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP = 200;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE = 201;

    /**
     * Creates the fragment with an empty argument bundle; no argument values are set.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Shared database helper, also used by deleteActivity, so onCreateView must have run
        // before a deletion.
        myDb = DatabaseHelper.getInstance(getActivity());

        cursor = myDb.getAllTracksCursor();

        setHasOptionsMenu(true);

        app = (NorvitiaWalkingApplication) getActivity().getApplication();

        listView = view.findViewById(R.id.activity_tracks_list_view);

        tracksArrayList = myDb.getAllTracks();
        // Example: with five tracks loaded during recording, the list shows four, and list
        // position 0 is track index 1.
        if (app.isRecording){
            // Cleared first, as in deleteActivity, so a rebuilt view does not list tracks twice.
            listOfTracksWhenIsRecordingTrue.clear();
            for (int i = 1; i < tracksArrayList.size(); i++){
                listOfTracksWhenIsRecordingTrue.add(tracksArrayList.get(i));
            }

            adapter = new ActivityAdapter(getActivity(), listOfTracksWhenIsRecordingTrue);
        }else{
            adapter = new ActivityAdapter(getActivity(), tracksArrayList);
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter, so the track is taken from the list it was built from even
                // if recording started or stopped since.
                FitnessActivityData s = adapter.getItem(position);

                Intent i = new Intent(getActivity(), ActivityResultsActivity.class);
                i.putExtra("tripID", s.trackId);
                startActivity(i);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only set one Dialog
                if (mActionMode != null) {
                    return false;
                }

                FitnessActivityData s = adapter.getItem(i);

                // The dialog is shown before tripID is assigned, but both happen in this one call,
                // so the id is in place before the user can confirm.
                DialogFragment newFragment = new HistoryFragmentActivityDeletionDialog();
                newFragment.show(getActivity().getSupportFragmentManager(), "deleteActivityDialog");

                tripID = s.trackId;

                // Returning true consumes the long-press, so the item click does not also open the
                // results screen.
                return true;
            }
        });

        AppRater.rateCounted(getActivity());

        return view;
    }

    public void deleteActivity(){
        // Deletes the track remembered from the most recent long-press.
        myDb.deleteTrack(tripID);

        tracksArrayList = myDb.getAllTracks();

        if (app.isRecording){
            // Cleared first so the rebuilt filtered list does not keep entries from the previous
            // load.
            listOfTracksWhenIsRecordingTrue.clear();
            for (int i = 1; i < tracksArrayList.size(); i++){
                listOfTracksWhenIsRecordingTrue.add(tracksArrayList.get(i));
            }

            // A new adapter is attached because tracksArrayList was reassigned to the reloaded
            // list, which the old adapter was not built with.
            adapter = new ActivityAdapter(getActivity(), listOfTracksWhenIsRecordingTrue);
        }else{
            adapter = new ActivityAdapter(getActivity(), tracksArrayList);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mytracks_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Backup and restore are handled here and reported as consumed; any other item falls
        // through to the superclass.
        switch (item.getItemId()) {

            case R.id.mytracks_activity_menu_backup_tracks_item:
                backupTracks();
                return true;

            case R.id.mytracks_activity_menu_restore_tracks_item:

                restoreTracks();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void restoreTracks(){
        checkPermissionOnRestore();
    }

    private void backupTracks() {
        checkPermissionOnBackup();
    }

    public void checkPermissionOnBackup(){

        // Runtime permission checks exist only from API 23; on earlier versions the operation runs
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                // When permission is missing nothing runs now; the backup continues in
                // onRequestPermissionsResult under this request code.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP);
            }else{
                implementBackupTracks();
            }
        }else{
            implementBackupTracks();
        }
    }

    public void checkPermissionOnRestore(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE);
            }else{
                implementRestoreTracks();
            }
        }else{
            implementRestoreTracks();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP: {

                // grantResults is empty when the request is interrupted, so the length check sends
                // a cancelled request to the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    implementBackupTracks();

                } else {

                    Toast.makeText(getActivity(), R.string.permission_required_to_backup_tracks, Toast.LENGTH_LONG).show();

                }
                return;
            }

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    implementRestoreTracks();

                } else {

                    Toast.makeText(getActivity(), R.string.permission_restore_tracks, Toast.LENGTH_LONG).show();

                }
                return;
            }

        }
    }

    private void implementBackupTracks(){
        // Ensures the target folder exists before exporting; exportDB's boolean result picks the
        // success or the failure message.
        FilesUtils.createDefaultFolder();

        boolean exportDB = FilesUtils.exportDB(getActivity());

        if(exportDB){

            Toast.makeText(getActivity(), R.string.tracks_bk_saved_to_bikeometer, Toast.LENGTH_LONG).show();

        }else{

            Toast.makeText(getActivity(), R.string.failed_to_save_backup_file, Toast.LENGTH_LONG).show();

        }
    }

    private void implementRestoreTracks(){

        // The folder is created here as well, before the user confirms.
        FilesUtils.createDefaultFolder();

        // Create the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.alert_dialog_message_on_restore_tracks);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.restore_tracks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the positive button performs the import; cancelling leaves the current
                // database as it is.
                restoreBackupFile();
            }
        });

        builder.setNegativeButton(
                R.string.prompt_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    public void restoreBackupFile(){

        boolean importDB = FilesUtils.importDB(getActivity());

        Toast.makeText(getActivity(), importDB ? R.string.tracks_restored : R.string.failed_to_restore_tracks, Toast.LENGTH_LONG).show();

        // Finishing the host activity and starting MainActivity again rebuilds the screens against
        // the restored database.
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class));

    }
}
