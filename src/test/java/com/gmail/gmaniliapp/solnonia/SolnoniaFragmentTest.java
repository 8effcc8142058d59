/*
 * Robolectric tests of the Solnonia screen in MainActivity. Each test stores credentials and a
 * career code, builds the activity and selects the Solnonia item. It then lays the RecyclerView
 * out at a fixed 480x4000 size, so rows exist as children and can be read by position. Helpers
 * read row text and bar colours, replay taps and long presses as touch events while the main
 * looper is advanced, and open SolnoniaDatabase directly to check stored grades. Every layout()
 * call refreshes the list field, so row lookups made after a touch see the rebound views.
 */
package com.gmail.gmaniliapp.solnonia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.SolnoniaDatabase;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import dststub.DstStubServer;
import materialintro.view.MaterialIntroView;

@RunWith(RobolectricTestRunner.class)
public class SolnoniaFragmentTest {
    /**
     * Kept so that tests can pause and destroy the activity and so that the helpers can reach it.
     */
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    @Before
    public void reset() throws Exception {
        com.gmail.gmaniliapp.TestSupport.reset();
        // SolnoniaDatabase keeps the first context it was given; each test has its own application.
        java.lang.reflect.Field instance = SolnoniaDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target works only for a static field. Setting the field to null drops the
        // instance held from an earlier test.
        instance.set(null, null);
    }

    /**
     * Credentials and the career code must be written before the activity is built, because
     * setup() runs the activity through create, start and resume. commit() writes before it
     * returns. The tests pass a career of -1 to leave it to the server, and 9999 to reach the
     * career dialog.
     */
    private MainActivity open(String usbId, String password, int career) {
        App.getInstance().saveCredentials(usbId, password);
        App.getInstance().getSharedPreferences("dst_preferences", 0).edit().putInt("career_code", career).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().selectNavigationItem(R.id.nav_solnonia);
        // Robolectric runs no real layout pass, so without this the RecyclerView would have no
        // children for the helpers to read.
        layout();
        return controller.get();
    }

    private void layout() {
        // Runs pending main-thread work, such as the fragment transaction and adapter updates,
        // before measuring.
        ShadowLooper.idleMainLooper();
        list = controller.get().findViewById(R.id.rv_solnonia);
        // The list is 4000 pixels tall so that every row, 23 in the longest test, is laid out at
        // once; a RecyclerView creates children only for the space it fills.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /**
     * The row index is a child index. It matches the adapter position here because the unscrolled
     * list fits on the 4000-pixel layout.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int bar(int row) {
        // Assumes the bar's background is a plain ColorDrawable; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.bar).getBackground()).getColor();
    }

    private int color(int id) {
        return controller.get().getColor(id);
    }

    /**
     * Presses 10 pixels inside the row's top-left corner and moves the clock by holdMillis before
     * releasing. The tests use 10 ms for a tap and 800 ms for a long press.
     */
    private void touch(int row, long holdMillis) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + 10, y = child.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The up event keeps the down time t and takes its event time from the advanced clock, so
        // the hold length is what the gesture handling sees.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 400 ms lets posted click and redraw callbacks run before the list is laid out
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        layout();
    }

    /**
     * Reads one subject's grade straight from the database: the career string such as "0800", then
     * the quarter index, then the subject index within that quarter. The database is closed before
     * the value is returned.
     */
    private int storedGrade(String career, int quarter, int index) {
        SolnoniaDatabase database = SolnoniaDatabase.getInstance(controller.get());
        database.open();
        DstSubject subject = database.getSolnonia(career).get(quarter).getSubjects().get(index);
        database.close();
        return subject.getGrade();
    }

    /**
     * Scans only the decor view's direct children for the intro overlay and returns null when none
     * is attached.
     */
    private MaterialIntroView guide() {
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialIntroView) return (MaterialIntroView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void storedCareerListsQuartersAndSubjects() {
        open("15-10001", "clave123", 800);
        // With quarter headers at rows 0, 4 and 8, each of the first quarters holds three subject
        // rows after its header.
        assertEquals(23, list.getChildCount());
        assertEquals("Sep-Dic", text(0, R.id.tv_quarter));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.iv_quarter)).getDrawable());
        assertEquals("MA1111", text(1, R.id.tv_code));
        assertEquals("MATEMATICAS I", text(1, R.id.tv_name));
        assertEquals("4 créditos", text(1, R.id.tv_credits));
        assertEquals("Ene-Mar", text(4, R.id.tv_quarter));
        assertEquals("Abr-Jul", text(8, R.id.tv_quarter));
    }

    @Test
    public void careerComesFromTheServersPersonalData() throws Exception {
        DstStubServer server = com.gmail.gmaniliapp.TestSupport.startDstServer();
        try {
            open("15-10001", "clave123", -1);
            // Career -1 leaves the code to be fetched. The loop waits up to 250 x 20 ms, about
            // five seconds, idling the main looper so that callbacks posted by the background
            // fetch can run.
            for (int i = 0; i < 250 && App.getInstance().loadPersonalData().getCareerCode() == -1; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(800, App.getInstance().loadPersonalData().getCareerCode());
            // Laid out again because the rows are bound only after the career arrives.
            layout();
            assertEquals("MA1111", text(1, R.id.tv_code));
        } finally {
            server.stop();
        }
    }

    @Test
    public void careerDialogWhenTheCareerHasNoSolnonia() {
        open("16-20002", "secreta", 9999);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView careers = dialog.findViewById(R.id.act_career);
        // The empty first save sets the field error and leaves the dialog open; picking adapter
        // item 1 then stores career 300.
        assertEquals(3, careers.getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Seleccione su carrera", ((TextInputLayout) dialog.findViewById(R.id.til_career)).getError());
        assertTrue(dialog.isShowing());

        careers.setText(careers.getAdapter().getItem(1).toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        layout();
        assertFalse(dialog.isShowing());
        assertEquals(300, App.getInstance().loadPersonalData().getCareerCode());
        assertEquals(11, list.getChildCount());
        assertEquals("DA1111", text(7, R.id.tv_code));
        // the map is set up once: a tap moves the grade one step
        touch(1, 10);
        assertEquals(3, storedGrade("0300", 0, 0));
    }

    @Test
    public void tapCyclesTheGradeAndStoresIt() {
        open("15-10001", "clave123", 800);
        assertEquals(color(R.color.primary_color), bar(1));
        // Starting from grade 0 with the primary bar colour, three taps step the grade through 3,
        // 1 and back to 0. Each step checks both the bar and the database.
        int[] grades = {3, 1, 0};
        int[] colors = {R.color.approved_color_dark, R.color.failed_color_dark, R.color.primary_color};
        for (int i = 0; i < 3; i++) {
            touch(1, 10);
            assertEquals(color(colors[i]), bar(1));
            assertEquals(grades[i], storedGrade("0800", 0, 0));
        }
    }

    @Test
    public void longPressHighlightsTheSubjectAndItsRequirements() {
        open("15-10001", "clave123", 800);
        touch(5, 800); // MA1112: requires MA1111 (row 1), required by MA1116 (9) and FS1112 (10)
        int[] lit = {1, 5, 9, 10};
        int[] strokes = {R.color.failed_color_dark, R.color.accent_color, R.color.approved_color_dark,
                R.color.approved_color_dark};
        for (int i = 0; i < lit.length; i++) {
            // Rows tied to the pressed subject stay fully opaque and get a stroke: the failed
            // colour for the requirement, the accent colour for the pressed row and the approved
            // colour for the dependants.
            assertEquals(1f, list.getChildAt(lit[i]).getAlpha(), 0f);
            assertEquals(color(strokes[i]), ((MaterialCardView) list.getChildAt(lit[i])).getStrokeColor());
        }
        // Unrelated rows such as 2 and 11 are dimmed to 0.2 alpha.
        assertEquals(0.2f, list.getChildAt(2).getAlpha(), 0f);
        assertEquals(0.2f, list.getChildAt(11).getAlpha(), 0f);

        // A second long press on the same row clears the highlight.
        touch(5, 800);
        assertEquals(1f, list.getChildAt(2).getAlpha(), 0f);
    }

    @Test
    public void guideIsShownOnceAndDismissedOnPause() {
        open("15-10001", "clave123", 800);
        assertNotNull(guide());
        // Pausing alone removes the overlay from the decor view.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertNull(guide());

        controller.destroy();
        // reset() does not run between these two opens, so the missing guide on the second
        // activity shows that its shown state outlives the first activity.
        open("15-10001", "clave123", 800);
        assertNull(guide());
    }

    @Test
    public void resetClearsTheStoredGrades() {
        MainActivity main = open("15-10001", "clave123", 800);
        touch(1, 10);
        assertEquals(3, storedGrade("0800", 0, 0));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_reset, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        layout();
        assertEquals(0, storedGrade("0800", 0, 0));
        assertEquals(color(R.color.primary_color), bar(1));
    }
}
