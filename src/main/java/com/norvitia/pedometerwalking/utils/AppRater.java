/*
 * Keeps a counter in the shared settings file: each rateCounted call adds one until the fifth,
 * which also sets the asked flag and shows a dialog whose positive button opens the store page
 * through gotoMarket.
 */
package com.norvitia.pedometerwalking.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.norvitia.pedometerwalking.R;

/**
 * Opens the app's store page, and asks once for a rating after the history screen has been opened
 * OPENINGS_UNTIL_PROMPT times.
 */
public class AppRater {
    private static final int OPENINGS_UNTIL_PROMPT = 5;
    private static final String PREFS_RATE_COUNT = "rate_count";
    private static final String PREFS_RATE_ASKED = "rate_asked";

    public static void gotoMarket(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void rateCounted(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SettingsUtils.SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Once the flag is set the counter stops growing and no dialog appears again.
        if (prefs.getBoolean(PREFS_RATE_ASKED, false))
            return;

        int count = prefs.getInt(PREFS_RATE_COUNT, 0) + 1;
        boolean ask = count >= OPENINGS_UNTIL_PROMPT;
        // Example: a stored 4 becomes 5, so ask is true and is saved with the count before the
        // dialog shows; dismissing it with the negative button still leaves the flag set.
        prefs.edit().putInt(PREFS_RATE_COUNT, count).putBoolean(PREFS_RATE_ASKED, ask).apply();
        if (!ask)
            return;

        new AlertDialog.Builder(context)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoMarket(context);
                    }
                })
                .setNegativeButton(R.string.rate_dialog_negative, null)
                .show();
    }
}
