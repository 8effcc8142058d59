/*
 * Robolectric UI tests of the academic records screen in MainActivity. Before each test the
 * database singleton and the TestSupport state are reset and login is marked as skipped; each test
 * then opens MainActivity on the records item. The tests drive the quarter and subject dialogs,
 * row taps, swipes, toolbar menu actions and snackbars, then check both the rendered rows of
 * rv_quarters and what AppDatabase has stored. The rows helper flattens each row to its visible
 * texts joined by "|"; row 0 is a statistics header and the quarter rows follow in date order. The
 * last test runs a stub DST server to check how server quarters are merged with local ones.
 */
package com.gmail.gmaniliapp.records;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.AppDatabase;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecords;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dststub.DstStubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsScreenTest {

    /** Two years that the year dropdown offers (the current one minus ten to plus five). */
    private static final String Y1 = String.valueOf(java.time.Year.now().getValue() - 7);
    private static final String Y2 = String.valueOf(java.time.Year.now().getValue() - 6);

    /**
     * Kept so that a test can call recreate(), which replaces the activity that main points to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** AppDatabase keeps the first context it was given; each test has its own application. */
    static void forgetDatabase() throws Exception {
        // The reflective write clears the private static field, and the getInstance call that
        // follows rebuilds the singleton on the current test's application.
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void resetDatabase() throws Exception {
        forgetDatabase();
        com.gmail.gmaniliapp.TestSupport.reset();
        // Stored before any activity is built, so MainActivity reads it at startup; commit()
        // writes it synchronously.
        App.getInstance().getSharedPreferences("dst_preferences", 0).edit()
                .putBoolean("skippedLogin", true).commit();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Idling lets the work posted by the navigation switch run, so the records views can be
        // found afterwards.
        main.selectNavigationItem(R.id.nav_academic_records);
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog() {
        idle();
        // Idling first lets a dialog that was shown from a posted click exist; the shadow then
        // returns the most recently shown dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the dropdown, selects every entry equal to the item (if several match, the last wins)
     * and then commits the selection as a tap would.
     */
    private static void pick(AlertDialog dialog, int id, String item) {
        AutoCompleteTextView field = dialog.findViewById(id);
        field.showDropDown();
        idle();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(item)) field.setListSelection(i);
        }
        field.performCompletion();
        idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        field.setText(text);
    }

    private static CharSequence error(AlertDialog dialog, int id) {
        return ((TextInputLayout) dialog.findViewById(id)).getError();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * After a save the dialog stays open, so it is dismissed here, and the "added" snackbar is
     * settled so that it does not hide later ones.
     */
    private void addQuarter(String period, String year) {
        main.findViewById(R.id.fab_quarter).performClick();
        AlertDialog dialog = dialog();
        pick(dialog, R.id.act_period, period);
        pick(dialog, R.id.act_year, year);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog.dismiss();
        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
    }

    /**
     * Returns the dialog without pressing save, so a caller can still change fields such as the
     * status first.
     */
    private AlertDialog fillSubject(String name, String code, String credits, String grade, String quarter) {
        main.findViewById(R.id.fab_subject).performClick();
        AlertDialog dialog = dialog();
        type(dialog, R.id.et_name, name);
        type(dialog, R.id.et_code, code);
        type(dialog, R.id.et_credits, credits);
        type(dialog, R.id.et_grade, grade);
        pick(dialog, R.id.act_quarter, quarter);
        return dialog;
    }

    private RecyclerView quarters() {
        RecyclerView list = main.findViewById(R.id.rv_quarters);
        // Laying out by hand with a tall, exact height makes every row in these tests a child of
        // the list, because only laid-out rows are children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The texts of the rows shown, each row's texts joined by "|". */
    private List<String> rows() {
        RecyclerView list = quarters();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i), new StringBuilder()).toString());
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with their children; every TextView adds
        // its text followed by '|', so each row string ends in '|'.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private String snackbar() {
        // Advancing the looper by a second lets the snackbar finish appearing. The content frame's
        // last child is taken as the snackbar, and the result is null when that child has no
        // snackbar_text.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ViewGroup content = main.findViewById(android.R.id.content);
        TextView text = content.getChildAt(content.getChildCount() - 1).findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private void snackbarAction() {
        ViewGroup content = main.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Settling afterwards clears the snackbar that the action leaves behind before the next
        // check.
        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
    }

    /** Drags the row at the given point of the quarters list sideways over its whole width. */
    private void swipe(float x, float y, int direction) {
        // The drag takes ten moves of 45 px each, 16 ms apart, which covers 450 px; the finger
        // lifts at 200 ms. A direction of -1 drags left and 1 drags right. The two-second idle
        // lets the swipe animation and the removal finish.
        RecyclerView list = quarters();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x + direction * i * 45, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + direction * 450, y, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    private DstAcademicRecords stored() {
        // Opens and closes its own connection, so it reads what was persisted rather than what the
        // screen shows.
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.open();
        DstAcademicRecords records = database.getAcademicRecords();
        database.close();
        return records;
    }

    @Test
    public void addQuarterThroughItsDialog() {
        open();
        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
        main.findViewById(R.id.fab_quarter).performClick();
        AlertDialog dialog = dialog();
        // Saving an empty dialog sets an error on both the period and the year fields and adds
        // nothing.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Seleccione un período", error(dialog, R.id.til_period));
        assertEquals("Seleccione un año", error(dialog, R.id.til_year));
        pick(dialog, R.id.act_period, "ABRIL- JULIO");
        pick(dialog, R.id.act_year, Y1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Trimestre agregado", snackbar());
        // the dialog stays open for the next one: an earlier quarter, then the same again
        pick(dialog, R.id.act_period, "ENERO- MARZO");
        pick(dialog, R.id.act_year, Y1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        pick(dialog, R.id.act_period, "ABRIL- JULIO");
        pick(dialog, R.id.act_year, Y1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("El trimestre ya existe", error(dialog, R.id.til_period));
        List<String> rows = rows();
        // One header row plus two quarters; ENERO- MARZO comes before ABRIL- JULIO even though it
        // was added later, so rows follow the period order.
        assertEquals(3, rows.size());
        assertTrue(rows.get(1).startsWith("ENERO- MARZO " + Y1 + "|"));
        assertTrue(rows.get(2).startsWith("ABRIL- JULIO " + Y1 + "|"));
    }

    @Test
    public void addSubjectThroughItsDialog() {
        open();
        addQuarter("ABRIL- JULIO", Y1);
        main.findViewById(R.id.fab_subject).performClick();
        AlertDialog dialog = dialog();
        // An empty save flags all four text fields and the quarter field.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        for (int id : new int[]{R.id.til_name, R.id.til_code, R.id.til_grade, R.id.til_credits}) {
            assertEquals("Ingrese un valor", error(dialog, id));
        }
        assertEquals("Seleccione un valor", error(dialog, R.id.til_quarter));
        // a withdrawn subject has its grade locked at 0
        pick(dialog, R.id.act_status, "Retirada");
        EditText grade = dialog.findViewById(R.id.et_grade);
        assertEquals("0", grade.getText().toString());
        assertFalse(grade.isEnabled());
        type(dialog, R.id.et_name, "ingles i");
        type(dialog, R.id.et_code, "id1111");
        type(dialog, R.id.et_credits, "3");
        pick(dialog, R.id.act_quarter, "ABRIL- JULIO " + Y1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Materia agregada", snackbar());
        // After the save the grade field is enabled again, although the status that locked it was
        // chosen before saving.
        assertTrue(grade.isEnabled());
        // the same code twice in a quarter is refused
        type(dialog, R.id.et_name, "OTRA");
        // "id1111" was saved as ID1111 (the row shows it), so the upper-case code counts as the
        // same subject.
        type(dialog, R.id.et_code, "ID1111");
        type(dialog, R.id.et_credits, "3");
        type(dialog, R.id.et_grade, "4");
        pick(dialog, R.id.act_quarter, "ABRIL- JULIO " + Y1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("La materia ya existe en este trimestre", error(dialog, R.id.til_code));
        dialog.dismiss();
        // Row fields: quarter, quarter average, cumulative average, code, name upper-cased,
        // credits and "R" for a withdrawn subject; averages use four decimals with a comma.
        assertEquals("ABRIL- JULIO " + Y1 + "|0,0000|0,0000|ID1111|INGLES I|3 créditos|R|", rows().get(1));
        // Only the withdrawn subject is stored; the refused duplicate is not saved.
        assertEquals(1, stored().getQuarters().get(0).getSubjects().size());
    }

    @Test
    public void averagesAndStatsHeader() {
        open();
        addQuarter("ENERO- MARZO", Y1);
        addQuarter("ABRIL- JULIO", Y1);
        press(fillSubject("MATEMATICAS I", "MA1111", "3", "4", "ENERO- MARZO " + Y1), AlertDialog.BUTTON_POSITIVE);
        press(fillSubject("FISICA I", "FS1111", "4", "5", "ABRIL- JULIO " + Y1), AlertDialog.BUTTON_POSITIVE);
        AlertDialog dialog = fillSubject("INGLES I", "ID1111", "3", "", "ABRIL- JULIO " + Y1);
        pick(dialog, R.id.act_status, "Retirada");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog.dismiss();
        List<String> rows = rows();
        // The header shows the cumulative average: MA1111 3 × 4 = 12 plus FS1111 4 × 5 = 20, so 32
        // / 7 ≈ 4,5714; the withdrawn subject is left out.
        assertEquals("4,5714/5|", rows.get(0));
        assertTrue(rows.get(1).startsWith("ENERO- MARZO " + Y1 + "|4,0000|4,0000|"));
        assertTrue(rows.get(2).startsWith("ABRIL- JULIO " + Y1 + "|5,0000|4,5714|"));
        // the graded row's holder, bound again to the withdrawn subject, keeps no grade
        RecyclerView subjects = quarters().getChildAt(2).findViewById(R.id.rv_subjects);
        RecyclerView.ViewHolder graded = subjects.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) subjects.getAdapter()).bindViewHolder(graded, 1);
        assertEquals(0, ((android.widget.ProgressBar) graded.itemView.findViewById(R.id.pb_grade)).getProgress());
        // expanding the header shows approved / withdrawn / failed subjects, then their credits
        quarters().getChildAt(0).findViewById(R.id.ll_header).performClick();
        // After the average come 2 approved, 1 withdrawn and 0 failed subjects, then 3 + 4 = 7, 3
        // and 0 credits.
        assertEquals("4,5714/5|2|1|0|7|3|0|", rows().get(0));
    }

    @Test
    public void editQuarterAndSubject() {
        open();
        addQuarter("ENERO- MARZO", Y1);
        addQuarter("SEPTIEMBRE- DICIEMBRE", Y1);
        press(fillSubject("MATEMATICAS I", "MA1111", "3", "4", "ENERO- MARZO " + Y1), AlertDialog.BUTTON_POSITIVE);
        dialog().dismiss();
        // Row 1 is ENERO- MARZO Y1; after its year is changed to Y2 it sorts after SEPTIEMBRE-
        // DICIEMBRE Y1 and keeps its subject. Unlike the add dialog, the edit dialog closes on
        // save.
        quarters().getChildAt(1).performClick();
        AlertDialog dialog = dialog();
        pick(dialog, R.id.act_year, Y2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        List<String> rows = rows();
        assertTrue(rows.get(1).startsWith("SEPTIEMBRE- DICIEMBRE " + Y1 + "|"));
        assertEquals("ENERO- MARZO " + Y2 + "|4,0000|4,0000|MA1111|MATEMATICAS I|3 créditos|4/5|", rows.get(2));

        RecyclerView subjects = quarters().getChildAt(2).findViewById(R.id.rv_subjects);
        // Tapping the subject opens its edit dialog; with grade 2 over 3 credits, both averages
        // become 2,0000.
        subjects.getChildAt(0).performClick();
        dialog = dialog();
        type(dialog, R.id.et_grade, "2");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ENERO- MARZO " + Y2 + "|2,0000|2,0000|MA1111|MATEMATICAS I|3 créditos|2/5|", rows().get(2));
        // The edited quarter is stored second because its new year sorts it after the other
        // quarter.
        assertEquals(2, stored().getQuarters().get(1).getSubjects().get(0).getGrade());
    }

    @Test
    public void swipeAwayAndUndo() {
        open();
        addQuarter("ABRIL- JULIO", Y1);
        press(fillSubject("MATEMATICAS I", "MA1111", "3", "4", "ABRIL- JULIO " + Y1), AlertDialog.BUTTON_POSITIVE);
        dialog().dismiss();
        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
        // The full row is saved so it can be compared after each undo.
        String row = rows().get(1);

        // a subject goes to the left
        View quarter = quarters().getChildAt(1);
        RecyclerView subjects = quarter.findViewById(R.id.rv_subjects);
        assertEquals(1, subjects.getItemDecorationCount());   // one swipe helper after each bind
        // The y value adds the row's top, the offset of the subjects list's parent and the list's
        // own top, then 20 px, which lands inside the first subject row in quarters-list
        // coordinates; starting at x 400, the drag goes left.
        swipe(400, quarter.getTop() + ((View) subjects.getParent()).getTop() + subjects.getTop() + 20, -1);
        assertEquals("Materia eliminada", snackbar());
        // With its only subject gone, the row shows the quarter with zero averages and no subject
        // texts.
        assertEquals("ABRIL- JULIO " + Y1 + "|0,0000|0,0000|", rows().get(1));
        snackbarAction();
        assertEquals(row, rows().get(1));

        // a quarter goes to the right
        swipe(20, quarters().getChildAt(1).getTop() + 20, 1);
        assertEquals("Trimestre eliminado", snackbar());
        assertEquals(1, rows().size());
        // The deletion is stored before the undo, and the undo restores the quarter together with
        // its subject.
        assertTrue(stored().getQuarters().isEmpty());
        snackbarAction();
        assertEquals(row, rows().get(1));
        assertEquals(1, stored().getQuarters().get(0).getSubjects().size());
    }

    @Test
    public void resetFromTheMenuAfterConfirmation() {
        open();
        addQuarter("ABRIL- JULIO", Y1);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_reset, 0);
        AlertDialog dialog = dialog();
        assertEquals("¿Seguro que desea borrar todos los trimestres y materias guardados?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Only the header row is left.
        assertEquals(1, rows().size());
        assertTrue(stored().getQuarters().isEmpty());
    }

    @Test
    public void dataStaysWhenTheScreenIsBuiltAgain() {
        open();
        addQuarter("ABRIL- JULIO", Y1);
        // recreate() destroys the activity and builds a new one, so main must be taken again; the
        // row can only come back from storage.
        main = controller.recreate().get();
        idle();
        assertTrue(rows().get(1).startsWith("ABRIL- JULIO " + Y1 + "|"));
    }

    /**
     * Builds a quarter like RecordsRulesTest.quarter and sets its toKeep flag.
     */
    private static DstQuarter local(String name, int year, int month, boolean toKeep, DstSubject... subjects) {
        DstQuarter quarter = RecordsRulesTest.quarter(name, year, month, subjects);
        quarter.setToKeep(toKeep);
        return quarter;
    }

    @Test
    public void refreshMergesTheServerQuartersAndSolvesConflicts() throws Exception {
        DstStubServer server = com.gmail.gmaniliapp.TestSupport.startDstServer();
        try {
            App.getInstance().saveCredentials("15-10001", "clave123");
            AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            database.open();
            // Four local quarters, of which only the last is toKeep; ENERO- MARZO 2016 holds
            // MA1112 with 4 credits and grade 4.
            database.insertQuarters(new ArrayList<>(Arrays.asList(
                    local("SEPTIEMBRE- DICIEMBRE 2015", 2015, 8, false),
                    local("ENERO- MARZO 2016", 2016, 0, false, RecordsRulesTest.subject("MA1112", 4, 4, "Válida")),
                    local("ABRIL- JULIO 2016", 2016, 3, false),
                    local("SEPTIEMBRE- DICIEMBRE 2016", 2016, 8, true))));
            database.close();
            open();
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
            // The refresh finishes off the main thread, so this polls up to 100 times; each pass
            // sleeps 50 ms and the snackbar call also advances the looper by a second.
            for (int i = 0; i < 100 && !"Hay trimestres del servidor que chocan con los suyos".equals(snackbar()); i++) {
                Thread.sleep(50);
            }
            // The snackbar's action opens a multiple-choice list of the conflicting quarter names.
            snackbarAction();
            // keep the local ENERO- MARZO 2016, take the server's other two
            AlertDialog dialog = dialog();
            ListView choices = dialog.getListView();
            for (int i = 0; i < choices.getCount(); i++) {
                // Checking ENERO- MARZO 2016 keeps the local copy of that quarter; the unchecked
                // conflicts take the server's copy.
                if (choices.getItemAtPosition(i).equals("ENERO- MARZO 2016")) choices.performItemClick(null, i, i);
            }
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Conflictos resueltos", snackbar());
            List<String> rows = rows();
            assertEquals(5, rows.size());
            assertTrue(rows.get(1).startsWith("SEPTIEMBRE- DICIEMBRE 2015|4,4286|4,4286|MA1111|"));
            // The local MA1112 (4 credits, grade 4) gives a quarter average of 4,0000; 4,2727
            // combines it with the server's first quarter.
            assertTrue(rows.get(2).startsWith("ENERO- MARZO 2016|4,0000|4,2727|MA1112|"));
            assertTrue(rows.get(3).startsWith("ABRIL- JULIO 2016|"));
            assertTrue(rows.get(4).startsWith("SEPTIEMBRE- DICIEMBRE 2016|"));
            List<DstQuarter> stored = stored().getQuarters();
            // The stored subject counts are 3 and 2 for the quarters taken from the server, and 1
            // for the local ENERO- MARZO 2016.
            assertEquals(3, stored.get(0).getSubjects().size());
            assertEquals(1, stored.get(1).getSubjects().size());
            assertEquals(2, stored.get(2).getSubjects().size());
            // Every quarter is toKeep after the conflicts are resolved, including those that were
            // false before.
            for (DstQuarter quarter : stored) assertTrue(quarter.getToKeep());
        } finally {
            server.stop();
            // Clears the server address property so that it does not carry over into later tests.
            System.clearProperty("dst.server.url");
        }
    }
}
