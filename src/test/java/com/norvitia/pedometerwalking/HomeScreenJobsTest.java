/*
 * Checks the main screen's first launch, refused location permission, live-stat tiles, map style,
 * page switching and night mode through Robolectric with AppTest's activity and helpers. Tests
 * start the app with open() or launch(), then act on views, on fragment dialogs found by tag, or
 * on the activity controller. They assert on views, stored settings and the next started intent.
 * Several flows finish the activity and start MainActivity again. The tests check that intent and,
 * where the new state matters, call launch() a second time to see it applied.
 */
package com.norvitia.pedometerwalking;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.activities.PermissionDeniedActivity;
import com.norvitia.pedometerwalking.fragments.FitnessActivityFragment;
import com.norvitia.pedometerwalking.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenJobsTest extends AppTest {

    /**
     * Reads the units label inside one of the stat tiles on the home fragment.
     */
    private String tileUnits(int tile) {
        return text(activity.findViewById(tile), R.id.include_fragment_grid_set_units);
    }

    @Test
    public void launchShowsHomeScreenAndAsksForLocation() {
        open();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_toolbar).getVisibility());
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Five bottom navigation items, with home selected at launch.
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.nav_home, navigation.getSelectedItemId());
        assertTrue(visibleFragment() instanceof FitnessActivityFragment);
        // Default tiles are speed, calories and distance, all metric.
        assertEquals("Speed(km/h)", tileUnits(R.id.fragment_fitness_activity_data_set_1));
        assertEquals("Calories(kcal)", tileUnits(R.id.fragment_fitness_activity_data_set_2));
        assertEquals("Distance(km)", tileUnits(R.id.fragment_fitness_activity_data_set_3));
        assertEquals("00:00:00", text(R.id.fragment_fitness_activity_time_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_controls_start_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_controls_stop_button).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // Page 0 of the pager is the map page, and it must be resumed.
        assertTrue(mapPage().isResumed());
        // Launching asks for fine location and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Turning the phone rebuilds the screen with one set of controls.
        controller.recreate();
        // recreate() replaces the activity, so the field must be refreshed before any further
        // lookup.
        activity = controller.get();
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_fitness_activity_controls_holder)).getChildCount());
    }

    @Test
    public void deniedLocationExplainsAndCloses() {
        open();
        // The denial is fed back with the request code of the last permission request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        Intent explanation = nextActivity();
        assertEquals(PermissionDeniedActivity.class.getName(), explanation.getComponent().getClassName());
        try (ActivityController<PermissionDeniedActivity> denied = Robolectric.buildActivity(PermissionDeniedActivity.class, explanation).setup()) {
            // The explanation screen's root layout is the first child of the content view; its
            // second child is the view whose click closes the screen.
            ViewGroup screen = (ViewGroup) ((ViewGroup) denied.get().findViewById(android.R.id.content)).getChildAt(0);
            screen.getChildAt(1).performClick();
            assertTrue(denied.get().isFinishing());
        }
    }

    @Test
    public void longPressedTileShowsTheChosenStat() {
        launch();
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(activity.findViewById(R.id.fragment_fitness_activity_data_set_2).performLongClick());
        idle();
        // The dialog is looked up on the visible fragment by its tag.
        Dialog dialog = dialog(visibleFragment(), "select_data_set_dialog");
        dialog.findViewById(R.id.live_stats_selection_fragment_dialog_steps_button).performClick();
        idle();

        assertFalse(dialog.isShowing());
        // Choosing steps stores 10 under the key for tile 2; 4 is the default the getter returns
        // when nothing is stored.
        assertEquals(10, SettingsUtils.getDataSetTypeAtPos(app, "live_data_set_pos_2", 4));
        assertEquals("Steps", tileUnits(R.id.fragment_fitness_activity_data_set_2));
        // Other tiles keep their own choice.
        assertEquals("Speed(km/h)", tileUnits(R.id.fragment_fitness_activity_data_set_1));
    }

    @Test
    public void mapStyleIsSavedAndApplied() throws Exception {
        launch();
        click(R.id.fragment_map_styles_fab);
        Dialog dialog = dialog(mapPage(), "select_map_style_dialog");
        // Type 5 gives the night style: a normal map type plus a JSON style.
        dialog.findViewById(R.id.map_type_selection_type_5).performClick();

        GoogleMap map = map();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        assertTrue(map.mapStyle.json.contains("#242f3e"));
        // The style is read back from the raw preferences file, with 0 as the default.
        assertEquals(SettingsUtils.MAP_STYLE_NIGHT, app.getSharedPreferences("PrefsFile", 0).getInt(SettingsUtils.PREFS_MAP_STYLE, 0));

        // Type 2 switches to satellite and clears the style to an empty JSON array, saving the map
        // type.
        dialog.findViewById(R.id.map_type_selection_type_2).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        assertEquals("[]", map.mapStyle.json.trim());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SettingsUtils.getMapType(app));
    }

    @Test
    public void arrowsSwitchPagesAndThePageIsRemembered() {
        launch();
        // The arrow on the map page moves to the steps page and saves that position.
        click(R.id.map_fragment_arrow_open_step_fragment);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1, SettingsUtils.getViewPagerFragmentPosition(app));

        // Launching again opens at the saved page.
        launch();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.steps_view_fragment_arrow_open_map_fragment);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void nightModeSwitchRestartsInNightMode() {
        launch();
        ((Switch) activity.findViewById(R.id.fragment_fitness_activity_night_mode_switch)).setChecked(true);
        // idle() lets the work started by the switch's listener run.
        idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SettingsUtils.getNightModePrefs(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Turning night mode on restarts the activity instead of changing the screen in place.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Android starts the new activity in the night configuration.
        RuntimeEnvironment.setQualifiers("+night");
        launch();
        // In the night configuration the switch is shown checked.
        assertTrue(((Switch) activity.findViewById(R.id.fragment_fitness_activity_night_mode_switch)).isChecked());
    }
}
