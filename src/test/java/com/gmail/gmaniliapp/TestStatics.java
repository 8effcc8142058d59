package com.gmail.gmaniliapp;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Library statics that outlive a test's application under Robolectric: the view models' factory keeps the first
 * test's application, and Material's snackbar manager keeps the last test's snackbar while it holds a queued one
 * only weakly (a collection while the shown one is leaving drops the queued one).
 */
public final class TestStatics {

    public static void reset() throws Exception {
        clear(ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance"));
        clear(Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager"));
    }

    /** Lets the shown snackbar time out, so that the next one is shown at once instead of queued. */
    public static void settleSnackbar() {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    private static void clear(Field field) throws Exception {
        field.setAccessible(true);
        field.set(null, null);
    }
}
