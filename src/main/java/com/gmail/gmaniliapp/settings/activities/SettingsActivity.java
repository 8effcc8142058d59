/*
 * Shows SettingsFragment in R.id.framelayout below the layout's toolbar, which becomes the support
 * action bar; its up arrow simply finishes the activity.
 */
package com.gmail.gmaniliapp.settings.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gmail.gmaniliapp.R;

import app.settings.ui.SettingsFragment;

/**
 * Hosts the settings screen (SettingsFragment) under a toolbar with an up button.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment it had, so replacing it
        // again would build a second instance for nothing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.framelayout, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
