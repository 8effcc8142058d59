/*
 * Shows the data-security settings screen, with one entry that opens the password-type chooser and
 * one that wipes the app's data after a confirmation. The chooser is started for a result under
 * request code 4000, and the code it returns (4001 when a password was saved, 4002 when none was
 * chosen) picks the snackbar shown here. On every resume the password-type entry's summary is
 * rebuilt from the "password_type" value in the "MyPreferences" file, which is where the chooser
 * and CreatePasswordActivity write the user's choice.
 */
package com.gmail.gmaniliapp.settings.data_security.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.settings.activities.DelegatingPreferenceActivity;
import com.gmail.gmaniliapp.utils.App;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DataSecurityActivity extends DelegatingPreferenceActivity {
    // ----------------------------------------------------------------------------
    // ----------------------- BIND PREFERENCE START ACTIVITY ---------------------
    // ----------------------------------------------------------------------------
    private void bindPasswordTypePreference() {
        final Preference passwordTypePreference = findPreference("pref_password_type");
        passwordTypePreference.setOnPreferenceClickListener(
                preference -> {
                    // Prompt the PasswordTypeActivity
                    Intent intent = new Intent(DataSecurityActivity.this, PasswordTypeActivity.class);
                    // Request code 4000 is the only one onActivityResult reacts to. If the user
                    // backs out of the chooser without picking, the result is RESULT_CANCELED (0),
                    // which matches neither branch there, so no snackbar appears.
                    startActivityForResult(intent, 4000);
                    // Returning false reports the click as not consumed, so the preference's
                    // default click handling still runs after the launch.
                    return false;
                });
    }

    // ----------------------------------------------------------------------------
    // ----------------------- BIND DELETE DATA PREFERENCE -----------------------
    // ----------------------------------------------------------------------------
    private void bindDeleteDataPreference() {
        Preference deleteDataPreference = findPreference("pref_delete_data");
        deleteDataPreference.setOnPreferenceClickListener(
                preference -> {
                    // Show dialog to delete data
                    showDeleteDataDialog();
                    return false;
                });
    }

    // ----------------------------------------------------------------------------
    // ------------------------ SHOW DELETE DATA DIALOG --------------------------
    // ----------------------------------------------------------------------------
    private void showDeleteDataDialog() {
        // Both buttons get a null listener here; the positive button's real handler is attached
        // once the dialog is shown, and the negative button just closes the dialog.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.MaterialDialogTheme)
                .setTitle(getString(R.string.delete_data))
                .setMessage(getString(R.string.confirmation_delete_data))
                .setPositiveButton(getString(R.string.yes), null)
                .setNegativeButton(getString(R.string.no), null)
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            // The button views exist only after show() has built the dialog, so the lookup has to
            // happen in this show listener rather than right after create().
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Setting the button's own click listener replaces the dialog's automatic
            // close-on-click, which is why this handler ends with an explicit dismiss().
            button.setOnClickListener(view -> {
                // Delete app data
                App app = new App();
                app.clearAppData(DataSecurityActivity.this);

                // Get instances of the shared preferences
                SharedPreferences myPreferences = getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE);
                // "MyPreferences" holds the password type and stored pattern, so after both files
                // are cleared InputPasswordActivity reads its "none" default for "password_type"
                // and opens MainActivity without asking for a password.
                SharedPreferences dstPreferences = getSharedPreferences(
                        "dst_preferences", Context.MODE_PRIVATE);

                // Clear the shared preferences
                myPreferences.edit().clear().apply();
                // apply() updates the in-memory values at once and writes to disk in the
                // background, so later reads in this process already see the empty files.
                dstPreferences.edit().clear().apply();

                // Show SnackBar with message to user && dismiss dialog
                app.showSnackbar(
                        findViewById(android.R.id.content),
                        getString(R.string.data_deleted));

                dialog.dismiss();
            });
        });

        dialog.show();
    }

    // ----------------------------------------------------------------------------
    // ---------------------- UPDATE PASSWORD TYPE SUMMARY ------------------------
    // ----------------------------------------------------------------------------
    private void updatePasswordTypeSummary() {
        // Acquire the preference
        Preference preference = findPreference("pref_password_type");
        // Acquire an instance of the SharedPreferences
        SharedPreferences passwordPref = getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        // Acquire the security pattern type passwordPref from the SharedPreferences file
        String type = passwordPref.getString("password_type", "");
        // Set the summary depending on the security pattern type passwordPref
        switch (type) {
            // A missing key reads as the empty-string default and, like the "none" stored by
            // PasswordTypeActivity or any unknown text, falls to the default branch. Example:
            // after the delete dialog clears "MyPreferences", the next resume shows the "none"
            // summary.
            case "security_pattern":
                preference.setSummary(getString(R.string.security_pattern));
                break;
            case "fingerprint":
                preference.setSummary(getString(R.string.fingerprint));
                break;
            default:
                preference.setSummary(getString(R.string.none));
                break;
        }
    }

    // ----------------------------------------------------------------------------
    // ---------------------------- ON ACTIVITY RESULT ----------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check if the received request code is the one used to start PasswordTypeActivity
        if (requestCode == 4000) {
            // Root view
            ViewGroup activitiesRoot = findViewById(android.R.id.content);
            // 4001 is relayed by PasswordTypeActivity after CreatePasswordActivity saved a
            // pattern; 4002 is set there when "no password" was picked.
            if (resultCode == 4001) {
                // Show a SnackBar with a message
                App.getInstance().showSnackbar(
                        activitiesRoot, getString(R.string.password_set));
            } else if (resultCode == 4002) {
                // Show a SnackBar with a message
                App.getInstance().showSnackbar(
                        activitiesRoot, getString(R.string.no_password_set));
            }
        }
    }

    // ----------------------------------------------------------------------------
    // --------------------------------- ON CREATE --------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the bind methods below, since findPreference only finds entries once
        // this resource has been inflated into the screen.
        addPreferencesFromResource(R.xml.data_security_preferences);
        // Set up the action bar for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set up binding for the preferences
        bindPasswordTypePreference();
        bindDeleteDataPreference();
    }

    // ----------------------------------------------------------------------------
    // ---------------------------- ON OPTIONS ITEM SELECTED ----------------------
    // ----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow enabled in onCreate closes this screen and returns to whatever started
            // it; returning true marks the item as handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ----------------------------------------------------------------------------
    // ------------------------------- ON RESUME ----------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Update password preference with a String that matches the security pattern selected
        updatePasswordTypeSummary();
        // Finish onResume cycle
        super.onResume();
    }
}
