/*
 * Shows the screen that appears after the location request is refused; closeApp, the button's
 * handler, finishes it.
 */
package com.norvitia.pedometerwalking.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitia.pedometerwalking.R;

public class PermissionDeniedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_denied);
    }

    /*
    close the activity on button click
     */
    public void closeApp(View view) {
        // Finishing closes only this screen, because MainActivity already finished itself before
        // opening it.
        finish();
    }
}
