/*
 * Drives the trips history, results screen, backup and restore, and rating prompt through
 * Robolectric, using the activity, database and helpers that AppTest supplies. Each test seeds
 * tracks straight into the database with Tracks.saved and launches the main screen. It then acts
 * through list rows, menu items, dialogs and permission results. Finally it checks the rows,
 * started intents, toasts and database that result. history() is the shared entry: it switches to
 * the trips tab and fills the list's child views so rows can be read directly.
 */
package com.norvitia.pedometerwalking;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norvitia.fitness.models.Tracks;
import com.norvitia.pedometerwalking.activities.ActivityResultsActivity;
import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryJobsTest extends AppTest {
    /**
     * Fixed start timestamp in milliseconds for the seeded tracks; tests add offsets to it, such
     * as one day, so row order does not depend on the clock.
     */
    private static final long START = 1_700_000_000_000L;

    private ListView history() {
        tab(R.id.nav_my_trips);
        ListView list = activity.findViewById(R.id.activity_tracks_list_view);
        // Without populating, the ListView has no child views here, so getChildAt(0) in the tests
        // would find nothing to read.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void historyListsOpensAndDeletesTracks() {
        // After the start time come distance in metres, calories, duration in seconds and steps,
        // as the results test bears out; 1609.344 m is one mile.
        long older = Tracks.saved(db(), START, 1609.344f, 80, 1200, 1500);
        // One day later, so this track is row 0 because the list shows newest first; 2414.016 /
        // 1609.344 = 1.5 mi and 1800 s = 0:30:00.
        long newer = Tracks.saved(db(), START + 86_400_000L, 2414.016f, 120, 1800, 2300);
        // The feet setting makes distances show in miles, hence "mi" and "1.5" below.
        SettingsUtils.saveUnitsSetting(app, SettingsUtils.SETTINGS_FEET);
        launch();
        ListView list = history();

        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(db().getTrack(newer).startTime, text(row, R.id.my_trips_fragment_list_view_description_text));
        assertEquals("0:30:00", text(row, R.id.my_trips_fragment_list_view_elapsed_time_text));
        assertEquals("1.5", text(row, R.id.my_trips_fragment_list_view_distance_text));
        assertEquals("mi", text(row, R.id.my_trips_fragment_list_view_distance_units));

        // Position 1 is the older track, so the results intent must carry that id.
        shadowOf(list).performItemClick(1);
        Intent results = nextActivity();
        assertEquals(ActivityResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(older, results.getLongExtra("tripID", -1));

        // Long-clicking row 0 asks to delete the newer track; idle() lets the confirm dialog
        // appear before its positive button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        idle();
        press((AlertDialog) latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Both the list and the database drop the row, leaving only the older track.
        assertEquals(1, list.getCount());
        assertEquals(1, db().getAllTracks().size());
        assertEquals(older, db().getAllTracks().get(0).trackId);
    }

    @Test
    public void resultsShowTheSavedTrack() {
        // 1500 s shows as 0:25:00, and 2.5 km over 25 minutes is 6 km/h; 120.7 kcal is shown as
        // 120, cut rather than rounded.
        long id = Tracks.saved(db(), START, 2500, 120.7, 1500, 3200);
        Intent intent = new Intent(app, ActivityResultsActivity.class).putExtra("tripID", id);
        // The controller is closed when the block ends, tearing down this second activity.
        try (ActivityController<ActivityResultsActivity> results = Robolectric.buildActivity(ActivityResultsActivity.class, intent).setup()) {
            String shown = text(results.get().getWindow().getDecorView(), R.id.activity_results_text);
            assertTrue(shown, shown.startsWith(db().getTrack(id).startTime + "\n"));
            assertTrue(shown, shown.contains("Time: 0:25:00\nDistance: 2.5 km\nAvg speed: 6 km/h\nMax speed: 7.5 km/h\n"));
            assertTrue(shown, shown.endsWith("Calories: 120 kcal\nSteps: 3200\nMax altitude: 130 m\nMin altitude: 95 m"));
        }
    }

    @Test
    public void backupAndRestoreAskForStorage() {
        long id = Tracks.saved(db(), START, 1000, 50, 600, 900);
        launch();
        history();
        ShadowActivity screen = shadowOf(activity);
        // Backup first asks for write storage; the test grants it and delivers the result itself
        // with the request's own code.
        screen.clickMenuItem(R.id.mytracks_activity_menu_backup_tracks_item);
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        File backup = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk/activities.bk");
        // The backup file must be the same size as the database file db.db.
        assertEquals(app.getDatabasePath("db.db").length(), backup.length());

        // Deleting the track shows that the restore brings it back from the file.
        db().deleteTrack(id);
        screen.clickMenuItem(R.id.mytracks_activity_menu_restore_tracks_item);
        press((AlertDialog) latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // A successful restore finishes this screen and starts MainActivity again, then shows the
        // toast.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(1000, db().getTrack(id).totalDistance, 0);
        assertEquals("Tracks restored", ShadowToast.getTextOfLatestToast());

        // With the backup file gone, the same restore path must report failure in a toast.
        backup.delete();
        screen.clickMenuItem(R.id.mytracks_activity_menu_restore_tracks_item);
        press((AlertDialog) latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Failed to restore tracks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        launch();
        tab(R.id.rate_us);
        // The rate item leaves the app with a store view intent for this package.
        Intent market = nextActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.norvitia.pedometerwalking"), market.getData());
    }

    @Test
    public void historyOpeningsAskOnceForARating() {
        launch();
        // Four round trips to history and back home must not show any dialog.
        for (int i = 1; i < 5; i++) {
            history();
            tab(R.id.nav_home);
        }
        assertEquals(null, latestAlert());
        // The fifth opening brings up the rating prompt.
        history();
        AlertDialog prompt = latestAlert();
        assertEquals("Enjoying your walks? Rate the app.", text(prompt.getWindow().getDecorView(), android.R.id.message));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.norvitia.pedometerwalking"), nextActivity().getData());

        tab(R.id.nav_home);
        // Opening history again after the prompt was answered shows nothing new: the latest alert
        // is still the same prompt object.
        history();
        assertEquals(prompt, latestAlert());
    }
}
