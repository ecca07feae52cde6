/*
 * On startup deletes three cached files from the app's files directory once, using a flag in a
 * private preferences file to skip the step on later launches. It then builds the shared
 * GlobalPreferences from saved settings, applies night mode and initializes mobile ads.
 * updateGlobalPreferences can be called again to refresh these after settings change.
 */
package com.norvitia.pedometerwalking;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.norvitia.fitness.models.GlobalPreferences;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class NorvitiaWalkingApplication extends MultiDexApplication {

    public boolean isRecording;
    public GlobalPreferences globalPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        //one-time cleanup of cached files, recorded under the "fixed" flag
        try {
            // Any exception here is swallowed so startup continues; if it is thrown before the
            // flag is written, the cleanup runs again on the next launch.
            SharedPreferences mPrefs = this.getSharedPreferences("google_bug_154855417", MODE_PRIVATE);
            if(mPrefs.contains("fixed")) {
                //the cleanup was already done
            } else {
                //delete the cached data files
                File file = new File(this.getFilesDir(), "ZoomTables.data");
                // Each delete's boolean result is ignored, so files that are already absent do not
                // stop the flag from being set.
                file.delete();
                file = new File(this.getFilesDir(), "SavedClientParameters.data.cs");
                file.delete();
                file = new File(this.getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + this.getBaseContext().getPackageName());
                file.delete();
                //mark fix as completed
                mPrefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception ex){
        }
        // Must exist before updateGlobalPreferences, which writes into its fields.
        globalPreferences = new GlobalPreferences();
        updateGlobalPreferences();

        isRecording = false;
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
    }

    public void updateGlobalPreferences() {
        globalPreferences.nightMode = SettingsUtils.getNightModePrefs(this);
        // Only the exact setting "meters" counts as metric; any other value means imperial.
        globalPreferences.unitsMetrics = SettingsUtils.getUnitsSetting(this).matches("meters");
        AppCompatDelegate.setDefaultNightMode(globalPreferences.nightMode);
    }
}
