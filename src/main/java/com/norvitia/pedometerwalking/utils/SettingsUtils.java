/*
 * Reads and writes app settings as static helpers over one private SharedPreferences file named by
 * SETTINGS_FILE_NAME, reopening it from the Context on every call. Setters stage values on an
 * Editor and call apply(), which updates the in-memory preferences at once and writes to disk in
 * the background, so a getter called right after sees the new value. The keys are the public
 * constants below, grouped into units and profile, map view state, and a snapshot of an
 * in-progress recording that setPrefsRecoverTrackData stores and getPrefsRecoverTrackData
 * rebuilds. Map styles are stored as small integer codes that two parallel switches turn into a
 * style resource and a display label.
 */
package com.norvitia.pedometerwalking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.dialogs.SettingsFragmentPedometerSensitivitySelectionDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

public class SettingsUtils {

    public static final String SETTINGS_FILE_NAME = "PrefsFile";
    /**
     * Values for the SETTINGS_UNITS key; SETTINGS_METERS doubles as its default when nothing is
     * saved.
     */
    public static final String SETTINGS_METERS = "meters";
    public static final String SETTINGS_FEET = "feet";
    public static final String SETTINGS_UNITS = "units";
    public static final String SETTINGS_GENDER = "gender";
    /**
     * Values for the SETTINGS_GENDER key; SETTINGS_MALE is returned when nothing is saved.
     */
    public static final String SETTINGS_FEMALE = "female";
    public static final String SETTINGS_MALE = "male";
    public static final String SETTINGS_LIVE_STATS_HINT_SHOWN = "live_stats_hint_shown";
    public static final String SETTINGS_NIGHT_MODE = "night_mode";
    public static final String SETTINGS_LAST_WEIGHT = "last_weight";

    /**
     * Map state keys. PREFS_MAP_ZOOM_HAS_BEEN_SET lets a saved zoom be told apart from the default
     * one.
     */
    public static final String PREFS_MAP_TYPE = "map_type";
    public static final String PREFS_MAP_ZOOM_LEVEL = "prefs_map_zoom_level";
    public static final String PREFS_MAP_LAT = "prefs_map_lat_f";
    public static final String PREFS_MAP_LNG = "prefs_map_lng_f";
    public static final String PREFS_MAP_ZOOM_HAS_BEEN_SET = "prefs_map_zoom_has_been_set";
    public static final String PREFS_MAP_STYLE = "prefs_map_style";

    /**
     * Keys for the recording snapshot. All but PREFS_RECOVER_RECORDING are written together by
     * setPrefsRecoverTrackData, and PREFS_RECOVER_TRACK_ID is also written alone by
     * setPrefsRecoverTrackID.
     */
    public static final String PREFS_RECOVER_RECORDING = "prefs_recover_recording";
    public static final String PREFS_RECOVER_TRACK_ID = "prefs_recover_track_id";
    public static final String PREFS_RECOVER_TRACK_DISTANCE = "prefs_recover_track_distance";
    public static final String PREFS_RECOVER_TRACK_ELAPSED_SECONDS = "prefs_recover_track_elapsed_seconds";
    public static final String PREFS_RECOVER_TRACK_TOTAL_CALORIES = "prefs_recover_track_total_calories";
    public static final String PREFS_RECOVER_START_TIME = "prefs_recover_start_time";
    public static final String PREFS_RECOVER_TOTAL_PAUSED_TIME = "prefs_recover_total_paused_time";
    public static final String PREFS_RECOVER_SAVE_TIMESTAMP = "prefs_recover_save_timestamp";
    public static final String PREFS_RECOVER_STEP_COUNT = "prefs_recover_step_count";
    public static final String PREFS_RECOVER_INITIAL_ALTITUDE = "prefs_recover_initial_altitude";
    public static final String PREFS_RECOVER_MAX_ALTITUDE = "prefs_recover_max_altitude";
    public static final String PREFS_RECOVER_MIN_ALTITUDE = "prefs_recover_min_altitude";
    public static final String PREFS_RECOVER_MAX_SPEED = "prefs_recover_max_speed";
    public static final String SETTINGS_AUTO_PAUSE_ON = "auto_pause_on_off";
    public static final String SETTINGS_VIEW_PAGER_FRAGMENT_POSITION = "view_pager_fragment_position";
    public static final String SETTINGS_SENSITIVITY = "sensitivity";

    /**
     * Returned by getMapZoomLevel until setMapZoomLevel has stored a level.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 1.0f;
    /**
     * Codes stored under PREFS_MAP_STYLE. getMapStyle and getMapStyleStr treat any value outside
     * these five the same way as MAP_STYLE_NORMAL.
     */
    public static final int MAP_STYLE_BLACK = 1;
    public static final int MAP_STYLE_RETRO = 2;
    public static final int MAP_STYLE_NIGHT = 3;
    public static final int MAP_STYLE_AUBERGINE = 4;
    public static final int MAP_STYLE_NORMAL = 5;

    public static String getUnitsSetting(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns whatever string was saved, without checking it against SETTINGS_METERS or
        // SETTINGS_FEET.
        return prefs.getString(SETTINGS_UNITS, SETTINGS_METERS);
    }

    public static void saveUnitsSetting(Context context, String units){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Passing null to putString removes the key, after which getUnitsSetting falls back to
        // meters.
        editor.putString(SETTINGS_UNITS, units);
        editor.apply();
    }

    public static void saveGenderSetting(Context context, String gender){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SETTINGS_GENDER, gender);
        editor.apply();
    }

    public static String getGenderSetting(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // With no saved gender, male is returned.
        return prefs.getString(SETTINGS_GENDER, SETTINGS_MALE);
    }

    public static void saveDataSetTypeAtPos(Context context, String key, int type){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // The key is chosen by the caller and shares this file with the constants above, so it
        // must not collide with any of them.
        editor.putInt(key, type);
        editor.apply();
    }

    public static int getDataSetTypeAtPos(Context context, String key, int position){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // The default is the position argument itself, so an unsaved slot asked for with position
        // 2 reads back 2.
        return prefs.getInt(key, position);
    }

    public static boolean getLiveStatsHintShown(Context context){
        // A null context skips the lookup and reports the hint as already shown.
        if (context == null) return true;
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, false);
    }

    public static void setLiveStatsHintShown(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Only ever writes true, and no method here clears the flag, so once set the hint stays
        // marked as shown.
        editor.putBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, true);
        editor.apply();
    }

    public static void setNightModePrefs(Context context, int mode){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Stores the mode integer without checking it; getNightModePrefs returns it as is.
        editor.putInt(SETTINGS_NIGHT_MODE, mode);
        editor.apply();
    }

    public static int getNightModePrefs(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // defaults to night mode off
        return prefs.getInt(SETTINGS_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void setMapZoomLevel(Context context, float level){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(PREFS_MAP_ZOOM_LEVEL, level);
        // Set in the same edit as the level, so zoomIsAlreadySet turns true exactly when a level
        // is stored. This lets callers tell a saved 1.0 from DEFAULT_ZOOM_LEVEL.
        editor.putBoolean(PREFS_MAP_ZOOM_HAS_BEEN_SET, true);
        editor.apply();
    }

    public static float getMapZoomLevel(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(PREFS_MAP_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public static boolean zoomIsAlreadySet(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // False until the first setMapZoomLevel call.
        return prefs.getBoolean(PREFS_MAP_ZOOM_HAS_BEEN_SET, false);
    }

    public static void setMapLatLng(Context context, LatLng latLng){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Narrowed to float: near latitude 50 the gap between adjacent floats is about 4e-6
        // degrees, roughly 0.4 m.
        editor.putFloat(PREFS_MAP_LAT, (float) latLng.latitude);
        editor.putFloat(PREFS_MAP_LNG, (float) latLng.longitude);
        editor.apply();
    }

    public static LatLng getMapLatLng(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Unsaved coordinates read as 0f, giving a LatLng of (0, 0). The floats widen back to
        // double without recovering the digits lost on save.
        double latitude = prefs.getFloat(PREFS_MAP_LAT, 0f);
        double longitude = prefs.getFloat(PREFS_MAP_LNG, 0f);
        return new LatLng(latitude, longitude);
    }

    public static void setMapType(Context context, int type){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREFS_MAP_TYPE, type);
        editor.apply();
    }

    public static int getMapType(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to the normal map type when none was saved.
        return prefs.getInt(PREFS_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void setMapStylePrefs(Context context, int style){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Any int is stored, but codes other than the MAP_STYLE_ constants read back as the normal
        // style.
        editor.putInt(PREFS_MAP_STYLE, style);
        editor.apply();
    }

    public static MapStyleOptions getMapStyle(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        int style = prefs.getInt(PREFS_MAP_STYLE, MAP_STYLE_NORMAL);
        MapStyleOptions mapStyle;
        // A new style needs a case both here and in getMapStyleStr, or its look and its label will
        // disagree.
        switch (style){
            case MAP_STYLE_BLACK:{
                mapStyle = MapStyleOptions.loadRawResourceStyle(context, R.raw.black_map_style);
                break;
            }
            case MAP_STYLE_RETRO:{
                mapStyle = MapStyleOptions.loadRawResourceStyle(context, R.raw.retro_map_style);
                break;
            }
            case MAP_STYLE_NIGHT:{
                mapStyle = MapStyleOptions.loadRawResourceStyle(context, R.raw.night_map_style);
                break;
            }
            case MAP_STYLE_AUBERGINE:{
                mapStyle = MapStyleOptions.loadRawResourceStyle(context, R.raw.aubergine_map_style);
                break;
            }
            case MAP_STYLE_NORMAL:{
                mapStyle = MapStyleOptions.loadRawResourceStyle(context, R.raw.normal_map_style);
                break;
            }
            default:{
                mapStyle = MapStyleOptions.loadRawResourceStyle(context, R.raw.normal_map_style);
            }
        }
        return mapStyle;
    }

    public static String getMapStyleStr(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        int style = prefs.getInt(PREFS_MAP_STYLE, MAP_STYLE_NORMAL);
        String mapStyleStr;
        // Mirrors getMapStyle's switch, including the fallback for unknown codes, so the label
        // always matches the style that getMapStyle loads.
        switch (style){
            case MAP_STYLE_BLACK:{
                mapStyleStr = context.getString(R.string.map_style_black);
                break;
            }
            case MAP_STYLE_RETRO:{
                mapStyleStr = context.getString(R.string.map_style_retro);
                break;
            }
            case MAP_STYLE_NIGHT:{
                mapStyleStr = context.getString(R.string.map_style_night);
                break;
            }
            case MAP_STYLE_AUBERGINE:{
                mapStyleStr = context.getString(R.string.map_style_aubergine);
                break;
            }
            case MAP_STYLE_NORMAL:{
                mapStyleStr = context.getString(R.string.map_style_normal);
                break;
            }
            default:{
                mapStyleStr = context.getString(R.string.map_style_normal);
            }
        }
        return mapStyleStr;
    }

    public static void setPrefsRecoverRecording(Context context, boolean isRecording){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_RECOVER_RECORDING, isRecording);
        editor.apply();
    }

    public static boolean getPrefsRecoverRecording(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // False when the flag was never saved.
        return prefs.getBoolean(PREFS_RECOVER_RECORDING, false);
    }

    public static void setPrefsRecoverTrackID(Context context, long trackId){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, trackId);
        editor.apply();
    }

    public static long getPrefsRecoverTrackID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // -1 stands for no saved track id.
        return prefs.getLong(PREFS_RECOVER_TRACK_ID, -1L);
    }

    public static void setPrefsRecoverTrackData(Context context, FitnessActivityData data){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // All fields go into one editor committed by a single apply, so they are published as one
        // batch. This call and setPrefsRecoverTrackID write the same track id key, and whichever
        // runs later wins.
        editor.putLong(PREFS_RECOVER_TRACK_ID, data.trackId);
        editor.putFloat(PREFS_RECOVER_TRACK_DISTANCE, data.totalDistance);
        editor.putInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, data.elapsedSeconds);
        // totalCalories and maxSpeed are narrowed to float for storage, so the rebuilt values
        // carry only float precision.
        editor.putFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, (float) data.totalCalories);
        editor.putLong(PREFS_RECOVER_START_TIME, data.startTimestamp);
        editor.putLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, data.totalPausedTime);
        editor.putLong(PREFS_RECOVER_SAVE_TIMESTAMP, data.recoverSaveTimestamp);
        editor.putInt(PREFS_RECOVER_STEP_COUNT, data.stepCount);
        editor.putFloat(PREFS_RECOVER_INITIAL_ALTITUDE, data.initialAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_ALTITUDE, data.maxAltitude);
        editor.putFloat(PREFS_RECOVER_MIN_ALTITUDE, data.minAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_SPEED, (float) data.maxSpeed);
        editor.apply();
    }

    public static FitnessActivityData getPrefsRecoverTrackData(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Builds a new object on each call. Keys never written yield -1 for trackId and zero for
        // every other field.
        final FitnessActivityData data = new FitnessActivityData();
        data.trackId = prefs.getLong(PREFS_RECOVER_TRACK_ID, -1L);
        data.totalDistance = prefs.getFloat(PREFS_RECOVER_TRACK_DISTANCE, 0f);
        data.elapsedSeconds = prefs.getInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, 0);
        // The stored float widens to the double field unchanged.
        data.totalCalories = prefs.getFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, 0f);
        data.startTimestamp = prefs.getLong(PREFS_RECOVER_START_TIME, 0);
        data.totalPausedTime = prefs.getLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, 0);
        data.recoverSaveTimestamp = prefs.getLong(PREFS_RECOVER_SAVE_TIMESTAMP, 0);
        data.stepCount = prefs.getInt(PREFS_RECOVER_STEP_COUNT, 0);
        data.initialAltitude = prefs.getFloat(PREFS_RECOVER_INITIAL_ALTITUDE, 0f);
        data.maxAltitude = prefs.getFloat(PREFS_RECOVER_MAX_ALTITUDE, 0f);
        data.minAltitude = prefs.getFloat(PREFS_RECOVER_MIN_ALTITUDE, 0f);
        data.maxSpeed = prefs.getFloat(PREFS_RECOVER_MAX_SPEED, 0f);
        return data;
    }

    public static void setAutoPauseOn(Context context, boolean on){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SETTINGS_AUTO_PAUSE_ON, on);
        editor.apply();
    }

    public static boolean getAutoPauseOn(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Auto pause stays off until it is set.
        return prefs.getBoolean(SETTINGS_AUTO_PAUSE_ON, false);
    }

    public static void saveLastWeightSetting(Context context, double lastWeight){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Narrowed to float, so for example 72.3 reads back as about 72.30000305 rather than
        // exactly 72.3.
        editor.putFloat(SETTINGS_LAST_WEIGHT, (float) lastWeight);
        editor.apply();
    }

    public static double getLastWeightSetting(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Before any weight is saved, 80 is returned.
        return prefs.getFloat(SETTINGS_LAST_WEIGHT, 80f);
    }

    public static void setViewPagerFragmentPosition(Context context, int position){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(SETTINGS_VIEW_PAGER_FRAGMENT_POSITION, position);
        editor.apply();
    }

    public static int getViewPagerFragmentPosition(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Position 0 when nothing was saved.
        return prefs.getInt(SETTINGS_VIEW_PAGER_FRAGMENT_POSITION, 0);
    }

    public static void setPedometerSensitivityValue(Context context, int sensitivity){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Stored without checking it against the dialog's sensitivity levels.
        editor.putInt(SETTINGS_SENSITIVITY, sensitivity);
        editor.apply();
    }

    public static int getPedometerSensitivityValue(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // With no saved sensitivity, the medium level is returned.
        return prefs.getInt(SETTINGS_SENSITIVITY, SettingsFragmentPedometerSensitivitySelectionDialog.SENSITIVITY_LEVEL_MEDIUM);
    }
}
