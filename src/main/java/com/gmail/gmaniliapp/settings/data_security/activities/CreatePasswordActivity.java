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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.fingerprint.ui.FingerprintAuthCallback;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.utils.App;

import java.util.List;

public class CreatePasswordActivity extends AppCompatActivity {
    // -------------- OBJECTS -----------------
    private FingerprintAuthCallback fingerprintHelper;

    // -------------- VARIABLES ---------------
    private boolean awaitingRepeat = false;
    private String firstPattern = "0";
    private boolean useFingerprint = false;

    // ------------ VIEWS --------------
    private PatternLockView patternLockView;

    // ----------------------------------------------------------------------------
    // ------------------- SETTING UP SECURITY LOCK FUNCTIONS ---------------------
    // ----------------------------------------------------------------------------
    private final PatternLockViewListener patternListener =  new PatternLockViewListener() {
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Check if the user has been prompted to repeat the pattern
            if (awaitingRepeat) {
                // Check if the current pattern matches the first pattern
                if (firstPattern.equals(PatternLockUtils.patternToString(patternLockView, pattern))) {
                    // Create an instance of the SharedPreferences
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "MyPreferences", Context.MODE_PRIVATE);
                    // Store the security pattern with patternLockView
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("password_type", "security_pattern");
                    editor.putString("password", PatternLockUtils.patternToString(patternLockView, pattern));
                    editor.apply();
                    setResult(4001);
                    finish();
                } else {
                    // Set the pattern view to wrong state
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    // Show snackBar with message
                    App.getInstance().showSnackbar(findViewById(android.R.id.content),
                            getString(R.string.security_patterns_must_match));
                    // Reset the pattern view
                    new Handler().postDelayed(() -> {
                        patternLockView.clearPattern();
                    }, 2000);
                }
            } else {
                // Set the awaitingRepeat variable to true
                awaitingRepeat = true;
                // Store the first pattern
                firstPattern = PatternLockUtils.patternToString(patternLockView, pattern);
                // Prompt the user to repeat the security pattern
                TextView textView = findViewById(R.id.tv_password);
                textView.setText(getResources().getString(R.string.repeat_your_security_pattern));
                // Reset the lock pattern view
                patternLockView.clearPattern();
            }
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) { }

        @Override
        public void onStarted() { }

        @Override
        public void onCleared() { }
    };

    // ----------------------------------------------------------------------------
    // -------------------------- IS FINGERPRINT AVAILABLE ------------------------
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
    // ---------------------------------- CREATE ----------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the content view of this activity
        setContentView(R.layout.input_password);
        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Acquire intent of the incoming activity
        Intent intent = getIntent();
        // Declare and instantiate the String password_type that we received from the other activity
        String password_type = intent.getStringExtra("password_type");
        // Check if the value sent was null
        if (password_type == null) {
            // If the value sent was null, return from this method so we don't get an exception and crash the app
            return;
        }
        // Check if the user wants to create a security pattern
        if (password_type.matches("security_pattern")) {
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
        }
    }

    // ----------------------------------------------------------------------------
    // --------------------------------- PAUSE ------------------------------------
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
    // --------------------------------- RESUME -----------------------------------
    // ----------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // Check if we should use fingerprint for authentication
        if (useFingerprint) {
            // Make sure the user has given the APP FINGERPRINT permission && he/she has enabled the
            // feature on the phone before prompting the fingerprint screen
            if (isFingerprintAvailable(this)) {
                // Acquire the FingerprintManager
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(
                    Context.FINGERPRINT_SERVICE);
                // Pass in the "create" mode param to notify FingerprintAuthCallback that we are
                // going to use fingerprint authentication for creating a new fingerprint password
                fingerprintHelper = new FingerprintAuthCallback(
                    this, findViewById(android.R.id.content), "create");
                // Call the start method of the FingerprintAuthCallback class
                fingerprintHelper.start(fingerprintManager, null);
            } else {
                // Notify the calling activity that the user cannot authenticate with a
                // fingerprint because the user has not enabled this feature on the device
                setResult(4003);
                // Finish this activity
                finish();
            }
        }
    }
}
