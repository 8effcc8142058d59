/*
 * Drives LoginActivity with Robolectric against one stub server that is started once for the whole
 * class and reset-free between tests except for the statics. The first test follows the real path
 * from MainActivity: it reuses the intent that MainActivity starts for a result and checks
 * empty-field errors, the dash inserted while typing, and a rejected then an accepted password. It
 * then hands the result back to MainActivity. The second test covers the policy link dialog and
 * the skip button. The snackbar helper is package-private because AuthenticatedFragmentTest reads
 * snackbars the same way.
 */
package com.gmail.gmaniliapp.dst;

import static com.gmail.gmaniliapp.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.ui.activities.LoginActivity;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import dststub.DstStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static DstStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = com.gmail.gmaniliapp.TestSupport.startDstServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns the text of the Material snackbar view, or null when no snackbar is in the
     * activity's hierarchy.
     */
    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static void type(EditText field, String text) {
        // Appending one character at a time makes every keystroke reach the field's text listeners
        // as it would from a keyboard.
        for (char c : text.toCharArray()) field.getText().append(c);
    }

    @org.junit.Before
    public void resetStatics() throws Exception {
        com.gmail.gmaniliapp.TestSupport.reset();
    }

    @Test
    public void loginFromTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's first setup starts the login screen for a result; the same intent is used
        // later to deliver that result back.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText usbId = login.findViewById(R.id.et_usb_id);
        EditText password = login.findViewById(R.id.et_password);

        // empty fields
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Ingrese un valor", ((TextInputLayout) login.findViewById(R.id.til_usbid)).getError());
        assertEquals("Ingrese un valor", ((TextInputLayout) login.findViewById(R.id.til_password)).getError());

        // the id gets its dash while typed
        type(usbId, "1510001");
        // Seven digits become 15-10001, with the dash after the second digit.
        assertEquals("15-10001", usbId.getText().toString());

        // wrong password: the server's message
        type(password, "mala");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> snackbar(login) != null);
        assertEquals("Carnet o contraseña incorrectos", snackbar(login));
        assertFalse(login.isFinishing());
        // A rejected login must leave no credentials stored.
        assertFalse(App.getInstance().hasCredentials());

        // right one
        password.setText("clave123");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        // The result code the login screen finishes with after a successful login; the same code
        // is handed to MainActivity below.
        assertEquals(7001, shadowOf(login).getResultCode());
        assertEquals("15-10001", App.getInstance().getCredentials().getUsbId());
        assertEquals("clave123", App.getInstance().getCredentials().getPassword());

        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
        // Simulates MainActivity getting the login screen's result, after which it shows its own
        // success snackbar.
        shadowOf(main).receiveResult(intent, 7001, null);
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.successful_login), snackbar(main));
    }

    @Test
    public void privacyPolicyAndSkip() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreeing = login.findViewById(R.id.tv_agreeing_login);
        Spanned text = (Spanned) agreeing.getText();
        // Clicks the first link span in the agreement text, which opens the policy dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreeing);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        login.findViewById(R.id.btn_skip).performClick();
        assertTrue(login.isFinishing());
        // Skipping finishes with code 0, the value of Activity.RESULT_CANCELED, while still
        // recording that the login was skipped.
        assertEquals(0, shadowOf(login).getResultCode());
        assertTrue(App.getInstance().hasSkippedLogin());
    }
}
