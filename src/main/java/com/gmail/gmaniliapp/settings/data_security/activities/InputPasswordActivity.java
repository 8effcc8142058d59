package com.gmail.gmaniliapp.settings.data_security.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.fingerprint.ui.FingerprintAuthCallback;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.ui.activities.MainActivity;

import java.util.List;

public class InputPasswordActivity extends AppCompatActivity {
    // ------------- OBJECTS -------------------
    private FingerprintAuthCallback fingerprintHelper;

    // ------------ VARIABLES ------------------
    private String savedPassword;
    private boolean useFingerprint = false;

    // ------------ VIEWS --------------
    private PatternLockView patternLockView;

    // ----------------------------------------------------------------------------
    // ------------------------- PATTERN LOCK LISTENER ----------------------------
    // ----------------------------------------------------------------------------
    private final PatternLockViewListener patternListener =  new PatternLockViewListener() {
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Check if patterns do match, for the security pattern
            if (savedPassword.equals(PatternLockUtils.patternToString(patternLockView, pattern))) {
                // Start the MainActivity
                startActivity(new Intent(InputPasswordActivity.this.getApplicationContext(), MainActivity.class));
                // Finish this activity
                finish();
            } else {
                // Set the pattern lock view to wrong state
                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                // Create a handler to clear the pattern lock view after 2 seconds
                new Handler().postDelayed(() -> patternLockView.clearPattern(), 2000);
            }
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onCleared() {

        }
    };

    // ----------------------------------------------------------------------------
    // ----------------------- IS FINGERPRINT AVAILABLE ---------------------------
    // ----------------------------------------------------------------------------
    private boolean isFingerprintAvailable(Context context) {
        // Make sure we are running API 23 Marshmallow + devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(
                    Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(
                    Context.FINGERPRINT_SERVICE);
            // Check if Keyguard or FingerprintManager objects are null
            if (keyguardManager == null || fingerprintManager == null) {
                // If keyguardManager or fingerprintManager objects are null, return false
                return false;
            }
            // Make sure the device has hardware to do fingerprint authentication
            if (!fingerprintManager.isHardwareDetected()) {
                // If there is no fingerprint hardware available, return false
                return false;
            }
            // Check if the user has given permission to use fingerprint on this app
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                // If the user has not given FINGERPRINT permission on this app, return false
                return false;
            }
            // Make sure there is at least one fingerprint enrolled on the device
            return fingerprintManager.hasEnrolledFingerprints();
        } else {
            // Return false if API 23 Marshmallow is not available
            return false;
        }
    }

    // ----------------------------------------------------------------------------
    // --------------------------------- ON CREATE --------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the content view of this activity
        setContentView(R.layout.input_password);
        // Declare and instantiate the SharedPreferences object
        SharedPreferences sharedPreferences = getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        // Declare and instantiate the String password_type, which indicates whether the password selected is
        // a security pattern, a fingerprint or no password. Returns "none" if the password type is not found
        String password_type = sharedPreferences.getString("password_type", "none");
        // Instantiate our save password object
        savedPassword = sharedPreferences.getString("password", "");
        // Also fetch a pattern stored under the old "security_pattern" key
        String oldPattern = sharedPreferences.getString("security_pattern", "0");
        // Migrate the old pattern if one was stored
        if(!oldPattern.matches("0")){
            savedPassword = oldPattern;
            // Store the new password
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("password_type", "security_pattern");
            editor.putString("password", oldPattern);
            editor.putString("security_pattern", "0");
            editor.apply();
            // Setting password type for next check
            password_type = "security_pattern";
        }
        // Check if any password is set
        if (password_type.matches("none")) {
            // Start the MainActivity
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // Finish this activity
            finish();
        }
        // If the password is not "none", check if the user wants the security pattern option
        else if (password_type.matches("security_pattern")) {
            // Start by finding the view
            patternLockView = findViewById(R.id.plv_password);
            // Set up the security pattern to listen for input
            patternLockView.addPatternLockListener(patternListener);
            // Cache the fingerprint linear layout and set its visibility to gone
            LinearLayout fingerprintLayout = findViewById(R.id.ll_fingerprint);
            fingerprintLayout.setVisibility(View.GONE);
        }
        // Check if the user wants fingerprint authentication
        else if (password_type.matches("fingerprint")) {
            // Cache the security pattern linear layout and set its visibility to gone
            LinearLayout securityPatternLayout = findViewById(R.id.ll_security_pattern);
            securityPatternLayout.setVisibility(View.GONE);
            // This value is used to initialize the fingerprintHelper object in the onResume() method
            useFingerprint = true;
            // Instantiate the FingerprintAuthCallback class
            fingerprintHelper = new FingerprintAuthCallback(
                    this, findViewById(android.R.id.content), "input");
        }
        // If there doesn't exist a password_type preference, handle this as there is not any
        else {
            // Start the MainActivity
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // Finish this activity
            finish();
        }
        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // ----------------------------------------------------------------------------
    // --------------------------------- ON PAUSE ---------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening to fingerprint scan
        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
    }

    // ----------------------------------------------------------------------------
    // --------------------------------- ON RESUME --------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // Check if we should use fingerprint for authentication
        if (useFingerprint && isFingerprintAvailable(this)) {
            // Acquire the fingerprint manager
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(
                    Context.FINGERPRINT_SERVICE);
            // Pass in the "input" mode param to notify FingerprintAuthCallback that we are
            // going to use fingerprint authentication for inputting our fingerprint password
            fingerprintHelper = new FingerprintAuthCallback(
                    this, findViewById(android.R.id.content), "input");
            // Call the start method of the FingerprintAuthCallback class
            fingerprintHelper.start(fingerprintManager, null);
        }
    }
}
