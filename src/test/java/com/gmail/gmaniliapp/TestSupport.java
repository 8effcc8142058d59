package com.gmail.gmaniliapp;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.shadows.ShadowLooper;

import dststub.DstStubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * What several tests share: the DST stand-in server, waiting for answers, and resetting the library statics that outlive a test's application under Robolectric: the view models' factory keeps the first
 * test's application, and Material's snackbar manager keeps the last test's snackbar while it holds a queued one
 * only weakly (a collection while the shown one is leaving drops the queued one).
 */
public final class TestSupport {

    public static void reset() throws Exception {
        clear(ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance"));
        clear(Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager"));
    }

    /** Lets the shown snackbar time out, so that the next one is shown at once instead of queued. */
    public static void settleSnackbar() {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    /** Starts the DST stand-in server on a free port and points the app at it. */
    public static DstStubServer startDstServer() throws IOException {
        DstStubServer server = DstStubServer.start(0);
        System.setProperty("dst.server.url", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper until the condition holds, five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void clear(Field field) throws Exception {
        field.setAccessible(true);
        field.set(null, null);
    }
}
