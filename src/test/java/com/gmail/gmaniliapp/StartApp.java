/*
 * The launcher activity is found by querying the package manager, the onboarding pager is moved to
 * its last page and its action button is pressed, and each later screen is built from the intent
 * its predecessor started. show prints each screen's title and the text or hint of every visible
 * TextView, found by walking the view tree. Both URL properties point at the same local server,
 * which is stopped in finally even when a step throws.
 */
package com.gmail.gmaniliapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import dststub.DstStubServer;

/**
 * The README's start command (not part of the test suite): starts the DST stand-in server, points the app at it,
 * launches the manifest's MAIN/LAUNCHER activity under Robolectric and prints what a user sees on each screen of
 * the first start: the onboarding, the lock screen, the main screen with the login screen over it, and the home
 * screen once the login is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take a free port, which port() then reports.
        DstStubServer server = DstStubServer.start(0);
        String url = "http://127.0.0.1:" + server.port();
        // Both properties are set before any activity is built, so every screen created below
        // already sees the local address.
        System.setProperty("dst.server.url", url);
        System.setProperty("twitter.api.url", url);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            // The first matching activity is used, and the launch intent is passed so it is
            // created as the system would launch it.
            Activity activity = Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name)
                    .asSubclass(Activity.class), launch).setup().get();
            show(activity);

            ViewPager2 pager = activity.findViewById(R.id.view_pager);
            // Jumps to the last page without smooth scrolling; idling lets the page change settle
            // before the print and the click.
            pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
            ShadowLooper.idleMainLooper();
            show(activity);
            activity.findViewById(R.id.btn_action).performClick();

            // The lock screen must start main, and main must start login; if a start is missing,
            // getNextStartedActivity returns null and the walk fails.
            Activity lock = next(activity);
            show(lock);
            Activity main = next(lock);
            show(main);
            Activity login = next(main);
            show(login);
            login.findViewById(R.id.btn_skip).performClick();
            ShadowLooper.idleMainLooper();
            show(main);
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the activity named by the next intent the given activity started, then idles so its
     * posted work has run before anything is printed.
     */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (closed)" : "") + " | title: " + activity.getTitle());
        StringBuilder items = new StringBuilder();
        collect(activity.getWindow().getDecorView(), items);
        System.out.println(items);
    }

    private static void collect(View view, StringBuilder items) {
        // isShown also requires every ancestor to be visible, so a hidden subtree is skipped as a
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead; newlines are flattened so each view prints on
            // one line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                items.append("   ").append(view.getClass().getSimpleName()).append(": ")
                        .append(shown.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }
}
