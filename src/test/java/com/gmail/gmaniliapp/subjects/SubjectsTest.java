/*
 * Robolectric tests of the subjects list in MainActivity, of SubjectDetailsActivity and of the two
 * widget view factories. Data goes in through App's insert methods and is read back through the UI
 * and through App's totals. Helpers reach AlertDialog fields through the root view, press the
 * positive button, replay horizontal swipes as streams of touch events with the looper advanced,
 * and press the snackbar action to undo. seed() creates "Física" with a counted Quiz worth 8/10
 * and an uncounted Taller worth 3/10, and most tests start from it.
 */
package com.gmail.gmaniliapp.subjects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.ui.activities.SubjectDetailsActivity;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.widgets.providers.WidgetEvaluationsProvider;
import com.gmail.gmaniliapp.widgets.services.WidgetAverageService;
import com.gmail.gmaniliapp.widgets.services.WidgetEvaluationsService;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dststub.DstStubServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {
    private App app;
    /**
     * Set by openSubjects(). openDetails(), the menu clicks and the undo calls on the list screen
     * read it, so openSubjects() must run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = App.getInstance();
        com.gmail.gmaniliapp.TestSupport.reset();
    }

    /**
     * The boolean marks whether an evaluation counts; the tests below show that totals and
     * averages include only Quiz.
     */
    private void seed() {
        app.insertSubject(new Subject("Física"));
        app.insertEvaluation(new Evaluation("Quiz", 8, 10, true, "Física"));
        app.insertEvaluation(new Evaluation("Taller", 3, 10, false, "Física"));
    }

    private RecyclerView openSubjects() {
        // Committed before the activity is built so the flag is in place when setup() runs.
        app.getSharedPreferences("dst_preferences", 0).edit().putBoolean("skippedLogin", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectNavigationItem(R.id.nav_subjects);
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.rv_subjects);
    }

    /**
     * Idles first so that a dialog shown from posted work exists before the latest one is fetched.
     */
    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View field(AlertDialog dialog, int id) {
        // Any id is looked up from the root view of the dialog's name field. Every helper that
        // takes an id therefore needs a dialog whose layout contains til_name.
        return dialog.findViewById(R.id.til_name).getRootView().findViewById(id);
    }

    private static void set(AlertDialog dialog, int id, String text) {
        ((EditText) field(dialog, id)).setText(text);
    }

    /**
     * The id must be a TextInputLayout's id, otherwise the cast throws.
     */
    private static CharSequence error(AlertDialog dialog, int id) {
        return ((TextInputLayout) field(dialog, id)).getError();
    }

    /**
     * Idling after the click lets posted work run. A save that fails validation leaves the dialog
     * open, and the tests reuse that same dialog object.
     */
    private static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drags the row across the list (dir 1 right, -1 left) and lets the swipe settle. */
    private static void swipe(RecyclerView list, View row, int dir) {
        // The row's vertical centre is kept throughout. The drag starts 5 pixels in from the edge
        // it moves away from.
        float y = row.getTop() + row.getHeight() / 2f, x0 = dir > 0 ? 5 : row.getRight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Twenty moves, 20 ms apart, each advance a twentieth of the row width; a 480-pixel row
        // moves 24 pixels per step. The last move reaches the full width.
        for (int i = 1; i <= 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x0 + dir * i * row.getWidth() / 20f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x0 + dir * row.getWidth(), y, 0));
        // Two idle seconds let the swipe animation and the removal callbacks finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Must be called while the snackbar is on the given activity's screen, otherwise findViewById
     * returns null.
     */
    private void undo(android.app.Activity activity) {
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int drawable(View view, int id) {
        // Compares resource ids that Robolectric's shadow records for the drawable, not the
        // drawables themselves.
        return shadowOf(((ProgressBar) view.findViewById(id)).getProgressDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void addSubject() {
        RecyclerView list = openSubjects();
        View empty = main.findViewById(R.id.tv_nothing_enrolled);
        assertEquals(View.VISIBLE, empty.getVisibility());
        main.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = dialog();
        // The empty save shows the name error; the first save with "Cálculo" adds the subject. The
        // second save with the same name on the same dialog is rejected, leaving one row.
        save(dialog);
        assertEquals("Ingrese un nombre", error(dialog, R.id.til_name).toString());
        set(dialog, R.id.et_name, "Cálculo");
        save(dialog);
        set(dialog, R.id.et_name, "Cálculo");
        save(dialog);
        assertEquals("Ya existe una materia con ese nombre", error(dialog, R.id.til_name).toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_no_evaluations).getVisibility());
        assertFalse(app.isSubjectTableEmpty());
    }

    @Test
    public void listAndSwipeSubjectWithUndo() {
        seed();
        RecyclerView list = openSubjects();
        View row = list.getChildAt(0);
        assertEquals("Física", text(row, R.id.tv_name));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.rv_evaluations)).getChildCount());
        assertEquals(View.GONE, row.findViewById(R.id.tv_no_evaluations).getVisibility());
        // Only Quiz counts, and 8 of 10 gives the approved bar.
        assertEquals(R.drawable.vertical_rounded_progress_approved, drawable(row, R.id.pb_grade));
        // A swipe to the right deletes the subject from both the adapter and the database. Undo
        // brings back the row and both evaluations.
        swipe(list, row, 1);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(app.isSubjectTableEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nothing_enrolled).getVisibility());
        undo(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tv_nothing_enrolled).getVisibility());
        // 10, not 20, because Taller's weight is not counted.
        assertEquals(10, app.getTotalWeighing("Física"), 0);
        RecyclerView evaluations = list.getChildAt(0).findViewById(R.id.rv_evaluations);
        assertEquals(2, evaluations.getChildCount());
        assertEquals(1, evaluations.getItemDecorationCount());   // one swipe helper after each bind
    }

    private SubjectDetailsActivity openDetails(RecyclerView list) {
        // Robolectric records the started activity without launching it. The details activity is
        // therefore built from the recorded intent after its request code is checked.
        list.getChildAt(0).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6000, started.requestCode);
        return Robolectric.buildActivity(SubjectDetailsActivity.class, started.intent).setup().get();
    }

    @Test
    public void evaluationsOnDetails() {
        seed();
        SubjectDetailsActivity details = openDetails(openSubjects());
        RecyclerView list = details.findViewById(R.id.rv_evaluations);
        details.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = dialog();
        // An empty form gives grade and weighing errors. "." is still refused as a grade, and
        // "Quiz" is refused as a duplicate name within the subject.
        save(dialog);
        assertEquals("Ingrese una nota", error(dialog, R.id.til_grade).toString());
        assertEquals("Ingrese una ponderación", error(dialog, R.id.til_weighing).toString());
        set(dialog, R.id.et_name, "Quiz");
        set(dialog, R.id.et_grade, ".");
        set(dialog, R.id.et_weighing, "10");
        save(dialog);
        assertEquals("Ingrese una nota", error(dialog, R.id.til_grade).toString());
        set(dialog, R.id.et_grade, "5");
        set(dialog, R.id.et_weighing, "10");
        save(dialog);
        assertEquals("Ya existe una evaluación con ese nombre en esta materia", error(dialog, R.id.til_name).toString());
        // Turning the switch disables the grade and sets it to 0, so "Parcial" is saved as
        // uncounted and shows 0.0/10.0 in the third row.
        field(dialog, R.id.sw_evaluated).performClick();
        assertFalse(field(dialog, R.id.et_grade).isEnabled());
        assertEquals("0", ((EditText) field(dialog, R.id.et_grade)).getText().toString());
        set(dialog, R.id.et_name, "Parcial");
        save(dialog);
        dialog.dismiss();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("0.0/10.0", text(list.getChildAt(2), R.id.tv_grade));

        list.getChildAt(0).performClick();                         // Quiz: edit
        // Item 1 of the row's option list opens the edit dialog.
        dialog().getListView().performItemClick(null, 1, 1);
        dialog = dialog();
        set(dialog, R.id.et_grade, "6");
        save(dialog);
        // With Quiz edited to 6 and Taller still uncounted, the total is 6.0/10.0.
        assertEquals("6.0/10.0", text(details.getWindow().getDecorView(), R.id.tv_accumulated));
        list.getChildAt(1).performClick();                         // Taller: set as evaluated
        // Item 0 marks Taller as counted: 6 + 3 of 10 + 10 gives 9.0/20.0.
        dialog().getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("9.0/20.0", text(details.getWindow().getDecorView(), R.id.tv_accumulated));

        // A swipe to the left removes Quiz, leaving 3.0/10.0. Undo restores it, so the grade total
        // is 9 again.
        swipe(list, list.getChildAt(0), -1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("3.0/10.0", text(details.getWindow().getDecorView(), R.id.tv_accumulated));
        undo(details);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(9, app.getTotalGrade("Física"), 0);
    }

    @Test
    public void renameAndDeleteSubject() {
        seed();
        RecyclerView subjects = openSubjects();
        SubjectDetailsActivity details = openDetails(subjects);
        shadowOf(details).clickMenuItem(R.id.action_edit);
        AlertDialog dialog = dialog();
        set(dialog, R.id.et_name, "Física II");
        save(dialog);
        assertEquals("Física II", text(details.getWindow().getDecorView(), R.id.tv_subject_name));
        // The weighing total follows the new name, so the evaluations move with the rename.
        assertEquals(10, app.getTotalWeighing("Física II"), 0);
        shadowOf(details).clickMenuItem(R.id.action_delete);
        save(dialog());
        // Deletion finishes the details screen with result code 6001. Robolectric does not deliver
        // results itself, so receiveResult hands that code to the list screen, which then empties
        // the list.
        assertTrue(details.isFinishing());
        assertEquals(6001, shadowOf(details).getResultCode());
        shadowOf(main).receiveResult(details.getIntent(), 6001, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, subjects.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nothing_enrolled).getVisibility());
    }

    @Test
    public void totalsAndBarsCountOnlyEvaluated() {
        seed();
        app.insertEvaluation(new Evaluation("Parcial", 6.5F, 20, true, "Física"));
        SubjectDetailsActivity details = openDetails(openSubjects());
        // 14.5 of 30 evaluated: below half is failed; the unevaluated Taller counts for nothing
        assertEquals("14.5/30.0", text(details.getWindow().getDecorView(), R.id.tv_accumulated));
        assertEquals(R.drawable.progress_failed, drawable(details.getWindow().getDecorView(), R.id.pb_accumulated));
        assertEquals(R.drawable.vertical_progress_failed, drawable(details.getWindow().getDecorView(), R.id.pb_grade));
        app.updateEvaluation(new Evaluation("Parcial", 7, 20, true, "Física"), "Parcial");
        // Called by hand because the data changed through App rather than through the screen.
        // Raising Parcial to 7 gives 15/30, exactly half, which shows as approved.
        details.onEvaluationsChanged();
        assertEquals(R.drawable.progress_approved, drawable(details.getWindow().getDecorView(), R.id.pb_accumulated));
        app.deleteSubject(new Subject("Física"));
        details.onEvaluationsChanged();
        // After the subject is deleted, the totals are 0.0/0.0 and the bar is neutral.
        assertEquals("0.0/0.0", text(details.getWindow().getDecorView(), R.id.tv_accumulated));
        assertEquals(R.drawable.progress_neutral, drawable(details.getWindow().getDecorView(), R.id.pb_accumulated));
    }

    @Test
    public void scoreCategoryBoundaries() {
        // Each pair sits just below and exactly on a category's lower bound (30, 50, 70 and 85);
        // for example, 29.9 gives 1 and 30 gives 2.
        float[] grades = {0, 29.9F, 30, 49.9F, 50, 69.9F, 70, 84.9F, 85, 100};
        int[] categories = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        for (int i = 0; i < grades.length; i++) {
            assertEquals("grade " + grades[i], categories[i], app.getScoreCategory(grades[i]));
        }
    }

    @Test
    public void evaluationsWidgetAndAverages() {
        seed();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Each update then builds a new widget view, which the assertNotSame below relies on.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(manager).createWidget(WidgetEvaluationsProvider.class, R.layout.widget_evaluations);
        View widget = shadowOf(manager).getViewFor(id);
        // The factory comes straight from the service and needs onCreate() before it is queried.
        // It lists every evaluation, including the uncounted Taller.
        RemoteViewsFactory factory = Robolectric.setupService(WidgetEvaluationsService.class).onGetViewFactory(new Intent());
        factory.onCreate();
        assertEquals(2, factory.getCount());
        View row = factory.getViewAt(0).apply(app, null);
        assertEquals("Quiz Física 8.0/10.0", text(row, R.id.tv_name) + " " + text(row, R.id.tv_subject) + " " + text(row, R.id.tv_grade));

        app.insertEvaluation(new Evaluation("Parcial", 12, 20, true, "Física"));
        // The refresh click is expected to make the provider rebuild the widget, and the last
        // broadcast must name the provider class.
        widget.findViewById(R.id.iv_refresh).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(widget, shadowOf(manager).getViewFor(id));     // the provider rebuilt the widget
        List<Intent> sent = shadowOf(app).getBroadcastIntents();       // named, as newer Android needs
        assertEquals(WidgetEvaluationsProvider.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        // A factory does not reload on its own, so onDataSetChanged() is called before the new
        // count of 3 is read.
        factory.onDataSetChanged();                                  // as the host does on the data change
        assertEquals(3, factory.getCount());

        RemoteViewsFactory averages = Robolectric.setupService(WidgetAverageService.class).onGetViewFactory(new Intent());
        averages.onCreate();
        assertEquals(1, averages.getCount());
        row = averages.getViewAt(0).apply(app, null);
        // There is one row per subject: Quiz 8 plus Parcial 12 over 10 + 20; the uncounted Taller
        // is left out.
        assertEquals("Física 20.0/30.0", text(row, R.id.tv_name) + " " + text(row, R.id.tv_grade));
    }

    @Test
    public void enrollmentProofIsSavedAndOpened() throws Exception {
        DstStubServer server = com.gmail.gmaniliapp.TestSupport.startDstServer();
        try {
            app.saveCredentials("15-10001", "clave123");
            openSubjects();
            shadowOf(main).clickMenuItem(R.id.action_enrollment_proof);
            Intent opened = null;
            // Polls for up to 400 x 25 ms, about ten seconds, idling the main looper so the
            // download's callbacks run, until an activity start is recorded.
            for (int i = 0; i < 400 && opened == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                opened = shadowOf(main).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("content://com.gmail.gmaniliapp.provider/external_files/comprobante.pdf", opened.getDataString());
            File pdf = new File(main.getExternalFilesDir(null), "comprobante.pdf");
            // "%PDF" is the standard opening of a PDF file, so this checks that real file content
            // was written.
            assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

            // with no app for PDF files the screen says so
            com.gmail.gmaniliapp.TestSupport.settleSnackbar();
            // With this setting, intents resolve only to activities that Robolectric knows about.
            // No PDF viewer is found, so the screen shows the snackbar message.
            shadowOf(app).checkActivities(true);
            shadowOf(main).clickMenuItem(R.id.action_enrollment_proof);
            com.gmail.gmaniliapp.TestSupport.await(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertEquals("No hay una aplicación para abrir archivos PDF", text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        } finally {
            server.stop();
            // Cleared so that later tests do not see the server address.
            System.clearProperty("dst.server.url");
        }
    }
}
