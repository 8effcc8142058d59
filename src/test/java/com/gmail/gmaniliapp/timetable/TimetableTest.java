/*
 * A single Robolectric test of the timetable screen against a stub DST server. The server is
 * started once for the class and stopped after it. The test stores credentials, opens the
 * timetable from the navigation drawer and waits until WeekView has laid out its event views. It
 * then checks the number of events, their colours, their positions and the refresh action. Events
 * are read as WeekView children by index, so the assertions depend on the order in which the
 * screen adds them.
 */
package com.gmail.gmaniliapp.timetable;

import static com.gmail.gmaniliapp.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import dststub.DstStubServer;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    private static DstStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = com.gmail.gmaniliapp.TestSupport.startDstServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String text(View event) {
        return ((TextView) event).getText().toString();
    }

    @Test
    public void enrolledSubjectsShowAsWeekEventsAndRefresh() throws Exception {
        App.getInstance().saveCredentials("15-10001", "clave123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_timetable, 0);
        ShadowLooper.idleMainLooper();
        WeekView<?> week = main.findViewById(R.id.weekView);
        // A child with a width means that at least one layout pass has placed the events.
        await(() -> week.getChildCount() > 0 && week.getChildAt(0).getWidth() > 0);

        // one event per schedule entry: CI2692 Tue/Thu 1-2, MA2115 Mon/Wed 3-4 + Fri 5, FS2211 Tue/Thu 7-8
        assertEquals(7, week.getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_loading).getVisibility());
        int[] palette = main.getResources().getIntArray(R.array.timetable_colors);
        Map<String, Integer> colors = new HashMap<>();
        // Every colour must come from the palette. computeIfAbsent stores the first colour seen
        // for each subject code, the first line of the event text, and every later event with that
        // code must match it.
        for (int i = 0; i < 7; i++) {
            View event = week.getChildAt(i);
            int color = ((ColorDrawable) event.getBackground()).getColor();
            assertTrue(Arrays.stream(palette).anyMatch(c -> c == color));
            assertEquals(color, (int) colors.computeIfAbsent(text(event).split("\n")[0], k -> color));
        }
        // Three subject codes give three different colours.
        assertEquals(3, colors.values().stream().distinct().count());

        // days in columns Monday..Friday, hours from 06 down the grid
        View ciTue = week.getChildAt(0), ciThu = week.getChildAt(1);
        View maMon = week.getChildAt(2), maWed = week.getChildAt(3), maFri = week.getChildAt(4), fsTue = week.getChildAt(5);
        assertEquals("CI2692\nMYS-019", text(ciTue));
        // Columns run from Monday to Friday from left to right. Events on the same day share a
        // left edge, and later hours sit lower.
        assertTrue(maMon.getLeft() < ciTue.getLeft() && ciTue.getLeft() < maWed.getLeft()
                && maWed.getLeft() < ciThu.getLeft() && ciThu.getLeft() < maFri.getLeft());
        assertEquals(ciTue.getLeft(), fsTue.getLeft());
        assertTrue(ciTue.getTop() < maMon.getTop() && maMon.getBottom() < fsTue.getTop());
        // Friday's single hour is shorter than Monday's two-hour block.
        assertTrue(maFri.getHeight() < maMon.getHeight());

        // refresh menu: loads again and replaces the events
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The indicator is shown at once, before the reload finishes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_loading).getVisibility());
        await(() -> main.findViewById(R.id.pb_loading).getVisibility() == View.INVISIBLE);
        assertEquals(7, week.getChildCount());
    }
}
