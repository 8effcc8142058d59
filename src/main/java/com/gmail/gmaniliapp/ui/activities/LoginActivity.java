/*
 * Collects an identifier and password, sends them through App.requestAuth, and closes with result
 * 7001 once the server accepts them and App has saved the credentials. While the request runs the
 * logo spins; each callback path ends the spin and shows a snackbar on failure, including an empty
 * body or an AuthResponse that reports no success. Skipping stores a skippedLogin flag and closes
 * with RESULT_CANCELED. The ID field rewrites itself as digits are typed, using the
 * usbid_placeholder format string and a key listener that admits a hyphen only while that rewrite
 * can happen.
 */
package com.gmail.gmaniliapp.ui.activities;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.dst.models.AuthRequest;
import com.gmail.gmaniliapp.dst.models.AuthResponse;
import com.gmail.gmaniliapp.dst.selector.DstAuthResponseSelector;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.utils.GuidePreferences;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login Activity to support user login.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Created per login attempt in performLogin and read by the callbacks to stop the spin.
     */
    private ObjectAnimator rotation;
    private ImageView ivLogo;
    private TextInputEditText etUSBID;
    private TextInputLayout tilUSBID;
    private TextInputLayout tilPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    private void performLogin(String usbId, String password) {
        AuthRequest authRequest = new AuthRequest(
                usbId,
                password,
                "http://expediente.dii.usb.ve/expediente/login.do");

        // rotation is set before requestAuth is called, so these methods find the animator of the
        // current attempt.
        Callback<DstAuthResponseSelector> loginCallback = new Callback<DstAuthResponseSelector>() {
            @Override
            public void onResponse(Call<DstAuthResponseSelector> call, Response<DstAuthResponseSelector> response) {
                rotation.end();
                // isSuccessful covers the HTTP status only; the login outcome itself comes from
                // the converted AuthResponse below.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        App.getInstance().showSnackbar(
                                findViewById(android.R.id.content),
                                getString(R.string.generic_error));
                        return;
                    }

                    AuthResponse authResponse = response.body().toAuthResponse();
                    // The server's message is shown as-is when the credentials are refused.
                    if (!authResponse.isSuccessful()) {
                        App.getInstance().showSnackbar(
                                findViewById(android.R.id.content),
                                authResponse.getMessage());
                        return;
                    }

                    // The password is saved exactly as typed, untrimmed, matching what was sent.
                    App.getInstance()
                            .saveCredentials(authRequest.getUsbId(),
                                    authRequest.getPassword());
                    // 7001 is the code MainActivity checks for request 7000 to retry the current
                    // fragment and announce the login.
                    setResult(7001);
                    finish();
                } else {
                    App.getInstance().showSnackbar(
                            findViewById(android.R.id.content),
                            getString(R.string.generic_error));
                }
            }

            @Override
            public void onFailure(Call<DstAuthResponseSelector> call, Throwable t) {
                App.getInstance().showSnackbar(
                        findViewById(android.R.id.content),
                        getString(R.string.generic_error));
                rotation.end();
            }
        };

        // Spins the logo around its vertical axis, one turn every 1500 ms, repeating until a
        // callback calls end().
        rotation = ObjectAnimator.ofFloat(ivLogo, "rotationY", 0.0f, 360f);
        rotation.setDuration(1500);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
        App.getInstance().requestAuth(authRequest, loginCallback);
    }

    /**
     * Binds views and wires input formatting, error clearing, login, skip and the privacy policy
     * link; the fields set here are used later by the watchers and performLogin.
     */
    private void initViews() {
        Button btnLogin = findViewById(R.id.btn_login);
        Button btnSkipLogin = findViewById(R.id.btn_skip);
        TextView tvAgreeingLogin = findViewById(R.id.tv_agreeing_login);
        TextInputEditText etPassword = findViewById(R.id.et_password);
        tilUSBID = findViewById(R.id.til_usbid);
        tilPassword = findViewById(R.id.til_password);
        ivLogo = findViewById(R.id.iv_logo);

        etUSBID = findViewById(R.id.et_usb_id);
        etUSBID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous error.
                tilUSBID.setError(null);
                // Fewer than two characters, a deletion (count 0) or text that already has a
                // hyphen keeps digits-only input and skips reformatting, so deleting never
                // triggers a rewrite. Example: typing "1" stops here.
                if (s.length() < 2 || count == 0 || s.toString().contains("-")) {
                    etUSBID.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    return;
                }

                // Example: typing the second digit of "12" allows the hyphen and formats with "12"
                // and an empty tail; pasting "1234567" formats with "12" and "34567".
                etUSBID.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                if (s.length() == 2) {
                    // setText runs this watcher again with the rewritten text.
                    etUSBID.setText(getString(R.string.usbid_placeholder, s, ""));
                } else {
                    etUSBID.setText(
                            getString(
                                    R.string.usbid_placeholder,
                                    s.subSequence(0, 2),
                                    s.subSequence(2, s.length())));
                }
                if (etUSBID.getText() == null) {
                    return;
                }

                // setText leaves the cursor at the start, so it is moved to the end for typing to
                // continue.
                Selection.setSelection(etUSBID.getText(), etUSBID.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard's Done action on the password submits the same way as the login button.
        etPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnLogin.callOnClick();
                return true;
            }

            return false;
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilPassword.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both fields are checked before returning so both errors can show together; blank means
        // empty after trimming, but the untrimmed text is what gets sent.
        btnLogin.setOnClickListener(view -> {
            App.getInstance().hideKeyboard(this);
            boolean valid = true;
            if (etUSBID.getText() == null
                    || etUSBID.getText().toString().trim().isEmpty()) {
                tilUSBID.setError(getString(R.string.insert_value));
                valid = false;
            }

            if (etPassword.getText() == null
                    || etPassword.getText().toString().trim().isEmpty()) {
                tilPassword.setError(getString(R.string.insert_value));
                valid = false;
            }

            if (!valid) {
                return;
            }

            performLogin(
                    etUSBID.getText().toString(),
                    etPassword.getText().toString());
        });

        btnSkipLogin.setOnClickListener(view -> {
            // MainActivity launches this screen only when App reports neither saved credentials
            // nor a skipped login.
            new GuidePreferences(getApplicationContext(), "dst_preferences")
                    .putBoolean("skippedLogin", Boolean.TRUE);
            // RESULT_CANCELED is not 7001, so MainActivity neither refreshes the fragment nor
            // shows the success message.
            setResult(RESULT_CANCELED);
            finish();
        });

        String clickableString = getString(R.string.privacy_policy);
        SpannableString spannableString = new SpannableString(clickableString);

        // The span covers the whole privacy_policy text; updateDrawState keeps it black and
        // without underline instead of the default link style.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                App.getInstance().showPrivacyPolicy(LoginActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.black));
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, 0, clickableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreeingLogin.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tvAgreeingLogin.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
