/*
 * Lets the user pick how the app is locked: a security pattern, a fingerprint, or no password. The
 * first two open CreatePasswordActivity with a "password_type" extra naming the choice and wait
 * for its result under request code 4000, while "no password" is stored here directly. Outcomes go
 * back to DataSecurityActivity as result codes: 4001 when a password was saved, 4002 when none was
 * chosen.
 */
package com.gmail.gmaniliapp.settings.data_security.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.settings.activities.DelegatingPreferenceActivity;
import com.gmail.gmaniliapp.utils.App;

public class PasswordTypeActivity extends DelegatingPreferenceActivity {
    // ----------------------------------------------------------------------------
    // ----------------------------- BIND PREFERENCES -----------------------------
    // ----------------------------------------------------------------------------
    private void bindSecurityPatternPreference() {
        final Preference securityPatternPreference = findPreference("pref_security_pattern");
        securityPatternPreference.setOnPreferenceClickListener(
                preference -> {
                    // Prompt the CreatePasswordActivity
                    Intent intent = new Intent(PasswordTypeActivity.this, CreatePasswordActivity.class);
                    // Pass the necessary params to the CreatePasswordActivity
                    intent.putExtra("password_type", "security_pattern");
                    // CreatePasswordActivity compares the extra with "security_pattern" to show
                    // the pattern view and hide the fingerprint view; with no extra it returns
                    // from onCreate before wiring any view.
                    startActivityForResult(intent, 4000);
                    return false;
                });
    }

    private void bindFingerprintPreference() {
        final Preference fingerprintPreference = findPreference("pref_fingerprint");
        fingerprintPreference.setOnPreferenceClickListener(
                preference -> {
                    // Prompt the CreatePasswordActivity
                    Intent intent = new Intent(PasswordTypeActivity.this, CreatePasswordActivity.class);
                    // Pass the necessary params to the CreatePasswordActivity
                    intent.putExtra("password_type", "fingerprint");
                    // With "fingerprint", CreatePasswordActivity finishes on resume with 4003 when
                    // fingerprint use is unavailable (API below 23, no hardware, no permission or
                    // nothing enrolled); onActivityResult then shows a snackbar and keeps this
                    // screen open.
                    startActivityForResult(intent, 4000);
                    return false;
                });
    }

    private void bindNoPasswordPreference() {
        final Preference noPasswordPreference = findPreference("pref_no_password");
        noPasswordPreference.setOnPreferenceClickListener(
                preference -> {
                    // Store the security pattern as none
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "MyPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // "none" matches the no-lock branch of InputPasswordActivity, which opens
                    // MainActivity directly, and the default summary branch of
                    // DataSecurityActivity; the empty password drops any earlier pattern.
                    editor.putString("password_type","none");
                    editor.putString("password", "");
                    editor.apply();
                    // Notify the calling activity that no password is set
                    setResult(4002);
                    // Finishing with 4002 makes DataSecurityActivity show its "no password set"
                    // snackbar, and its onResume then reads the value applied just above.
                    finish();
                    return false;
                });
    }

    // ----------------------------------------------------------------------------
    // ------------------------  ON ACTIVITY RESULT -------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check if the received request code is the one used to start CreatePasswordActivity
        if (requestCode == 4000) {
            // A saved pattern's 4001 is passed on unchanged so DataSecurityActivity sees the same
            // code while this screen closes. Other codes, such as a cancelled creation, leave this
            // screen open with no message.
            if (resultCode == 4001) {
                setResult(4001);
                finish();
            } else if (resultCode == 4003) {
                // Show a SnackBar with a message
                App.getInstance().showSnackbar(
                        findViewById(android.R.id.content),
                        getString(R.string.fingerprint_not_available));
            }
        }
    }

    // ----------------------------------------------------------------------------
    // --------------------------------- ON CREATE --------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the bind calls, which look up "pref_security_pattern", "pref_fingerprint"
        // and "pref_no_password" in this resource.
        addPreferencesFromResource(R.xml.password_preferences);
        // Set up the action bar for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set up binding for the preferences
        bindSecurityPatternPreference();
        bindFingerprintPreference();
        bindNoPasswordPreference();
    }

    // ----------------------------------------------------------------------------
    // ---------------------------- ON OPTIONS ITEM SELECTED ----------------------
    // ----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up finishes without setting a result, so DataSecurityActivity gets RESULT_CANCELED
            // and shows no snackbar.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
