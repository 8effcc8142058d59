/*
 * Tests the fragment's stored-credential check inside a Robolectric MainActivity that talks to a
 * local stub server. setUp resets shared statics, starts the stub and writes the skippedLogin flag
 * before MainActivity is built. It then attaches the fragment without a container. The login
 * helper saves credentials, triggers the check and returns whatever snackbar text ends up on the
 * main screen. answerWith swaps the stub for a second HttpServer with a fixed status, and tearDown
 * stops both servers.
 */
package com.gmail.gmaniliapp.dst;

import static com.gmail.gmaniliapp.TestSupport.await;
import static com.gmail.gmaniliapp.dst.LoginTest.snackbar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.ui.activities.LoginActivity;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;

import app.fragments.AuthenticatedFragment;
import dststub.DstStubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatedFragmentTest {
    private DstStubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private AuthenticatedFragment fragment;
    /**
     * Second server with a fixed answer; stays null unless answerWith ran, which is why tearDown
     * checks it.
     */
    private HttpServer other;

    @Before
    public void setUp() throws Exception {
        com.gmail.gmaniliapp.TestSupport.reset();
        server = com.gmail.gmaniliapp.TestSupport.startDstServer();
        // commit() writes synchronously, so the flag is already stored when the activity is built
        // on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("dst_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("skippedLogin", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        fragment = new AuthenticatedFragment();
        // The fragment is added by tag only, so it has no view of its own; the progress bar and
        // snackbar it drives are found in main's layout, and commitNow lets checkAuthentication
        // run at once.
        main.getSupportFragmentManager().beginTransaction().add(fragment, "auth").commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
        if (other != null) other.stop(0);
    }

    /** Logs in with the stored credentials and returns the message shown. */
    private String login(String password) throws InterruptedException {
        App.getInstance().saveCredentials("15-10001", password);
        fragment.checkAuthentication(false);
        View progress = main.findViewById(R.id.pb_loading);
        // The bar must already be visible right after the call, which shows the request runs off
        // the main thread; await then polls until it hides.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() != View.VISIBLE);
        // Null here means no snackbar was shown at all, which is what a successful login produces.
        return snackbar(main);
    }

    /** Points the app at a server that answers every request, after delay ms, with this status and no body. */
    private void answerWith(int status, long delay) throws Exception {
        // Port 0 lets the system pick a free port, read back on the last line through
        // getAddress().
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            try {
                // An interrupted sleep is ignored so the status is still sent.
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends headers only, so both the 503 and the 204 cases reach the app
            // with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        other.start();
        System.setProperty("dst.server.url", "http://127.0.0.1:" + other.getAddress().getPort());
    }

    @Test
    public void withoutCredentialsOffersTheLogin() {
        // No credentials are stored after the reset, so the check ends without a request; idling
        // the looper runs the posted snackbar.
        fragment.checkAuthentication(false);
        ShadowLooper.idleMainLooper();
        assertEquals("Debe iniciar sesión", snackbar(main));
        ((Button) main.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rightAndWrongStoredPassword() throws Exception {
        // The first call shows nothing; the second returns the server's rejection message.
        assertNull(login("clave123"));
        assertEquals("Carnet o contraseña incorrectos", login("mala"));
    }

    @Test
    public void httpErrorAndMissingBody() throws Exception {
        answerWith(503, 0);
        assertEquals(main.getString(R.string.generic_error), login("clave123"));
        other.stop(0);
        // Lets the first error snackbar finish before the next login, so the text read afterwards
        // belongs to the 204 case.
        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
        answerWith(204, 0);
        assertEquals(main.getString(R.string.generic_error), login("clave123"));
    }

    @Test
    public void aCancelledLoginStaysSilent() throws Exception {
        // The 500 ms delay keeps the request in flight while the activity is torn down on the next
        // lines.
        answerWith(503, 500);
        App.getInstance().saveCredentials("15-10001", "clave123");
        fragment.checkAuthentication(false);
        controller.pause().stop().destroy();
        // 75 rounds of 20 ms give 1.5 s, three times the server delay, and each round runs any
        // callback posted to the main looper.
        for (int i = 0; i < 75; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(snackbar(main));
    }
}
