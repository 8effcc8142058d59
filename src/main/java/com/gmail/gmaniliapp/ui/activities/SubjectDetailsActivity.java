/*
 * Displays one subject's evaluations in a list, with its accumulated grade and status bars, and
 * offers dialogs to add evaluations, rename the subject or delete it. The subject and its first
 * evaluation list arrive in the "bundle" intent extra. Every list refresh goes through
 * onEvaluationsChanged, which rebuilds the adapter, reattaches swipe-to-delete and redraws the
 * summary through updateSubjectView. Renaming registers an observer on the view model for the
 * renamed subject, and its emissions flow back through setEvaluations. The changed flag gathered
 * along the way becomes the result code in setResultCode, which both finish and onBackPressed
 * call.
 */
package com.gmail.gmaniliapp.ui.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.utils.AppLocale;
import com.gmail.gmaniliapp.utils.SwipeCallback;
import com.kofigyan.stateprogressbar.StateProgressBar;

import app.solnonia.ui.EvaluationViewHolder;
import app.solnonia.viewmodel.SubjectViewModel;
import app.ui.adapters.EvaluationAdapter;

import java.util.List;

/**
 * Shows one subject's evaluations and grade status. It reports 6001 to its caller when the subject
 * changed (an evaluation was added, edited or removed, the subject renamed or deleted), so the
 * caller reloads its subjects, and 6002 otherwise.
 */
public class SubjectDetailsActivity extends BaseActivity {

    private SubjectViewModel viewModel;
    /**
     * Replaced wholesale by setEvaluations when the view model emits, and appended to directly by
     * the add dialog.
     */
    private List<Evaluation> evaluations;
    private EvaluationAdapter adapter;

    private RecyclerView recyclerView;
    private Subject subject;
    /**
     * Starts false, so leaving without any refresh after the first load reports 6002.
     */
    private boolean changed = false;

    // dialog to add a new evaluation
    private void showAddEvaluationDialog() {

        // inflate view and dialog
        View dialogLayout = View.inflate(this, R.layout.dialog_evaluation, null);
        final EditText etName = dialogLayout.findViewById(R.id.et_name);
        final EditText etGrade = dialogLayout.findViewById(R.id.et_grade);
        final EditText etWeighing = dialogLayout.findViewById(R.id.et_weighing);
        final Switch swEvaluated = dialogLayout.findViewById(R.id.sw_evaluated);

        // onChange event for  evaluated switch
        swEvaluated.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching evaluated off locks the grade at "0" so the later Float.parseFloat still
            // has a number. Switching it on clears the field for input.
            if (!isChecked) {
                etGrade.setEnabled(false);
                etGrade.setText("0");
            } else {
                etGrade.setEnabled(true);
                etGrade.setText("");
            }
        });

        final AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.MaterialDialogTheme)
                .setView(dialogLayout)
                .setTitle(getString(R.string.add_placeholder, getString(R.string.evaluation).toLowerCase()))
                .setPositiveButton(getString(R.string.add), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        // The positive button is given a null listener in the builder and its real listener here,
        // once the dialog is shown. This keeps the dialog open when validation fails, because a
        // builder listener would dismiss it on every click.
        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String name = etName.getText().toString().trim();
                    String grade = etGrade.getText().toString();
                    String weighing = etWeighing.getText().toString();

                    if (validateEvaluation(name, grade, weighing, dialogLayout)) {
                        Evaluation evaluation = new Evaluation(name, Float.parseFloat(grade),
                                Float.parseFloat(weighing), swEvaluated.isChecked(), subject.getName());

                        if (App.getInstance().validateEvaluationName(evaluation, "", dialogLayout)) {

                            long evaluationId = App.getInstance().insertEvaluation(evaluation);
                            // A non-positive id returns before the list is touched, so the form
                            // keeps its input.
                            if (evaluationId <= 0) return;

                            // Because the adapter already exists at this point,
                            // onEvaluationsChanged marks the subject as changed. The dialog is not
                            // dismissed: the form is reset below so several evaluations can be
                            // entered in a row.
                            evaluations.add(evaluation);
                            onEvaluationsChanged();

                            // reset all form fields
                            etName.getText().clear();
                            etGrade.getText().clear();
                            etGrade.setEnabled(true);
                            etWeighing.getText().clear();
                            // Restores the default checked state. If the switch is already
                            // checked, no change event fires, so the grade cleared above stays
                            // empty.
                            swEvaluated.setChecked(true);
                            etName.requestFocus();
                        }
                    }
                }));
        dialog.show();
    }

    private void showDeleteSubjectDialog() {
        final AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.MaterialDialogTheme)
                .setTitle(getString(R.string.delete_placeholder, getString(R.string.subject).toLowerCase()))
                .setMessage(getString(R.string.confirmation_delete_placeholder, getString(R.string.subject).toLowerCase()))
                .setPositiveButton(getString(R.string.yes), null)
                .setNegativeButton(getString(R.string.no), null)
                .create();

        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    // changed is set before finish so that finish reports 6001.
                    App.getInstance().deleteSubject(subject);
                    dialog.dismiss();
                    changed = true;
                    finish();
                }));
        dialog.show();
    }

    private void showEditSubjectDialog() {
        View dialogLayout = View.inflate(this, R.layout.dialog_subject, null);
        final EditText etName = dialogLayout.findViewById(R.id.et_name);
        etName.setText(subject.getName());
        // cursor end
        Selection.setSelection(etName.getText(), etName.getText().toString().length());

        final AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.MaterialDialogTheme)
                .setView(dialogLayout)
                .setTitle(getString(R.string.edit_placeholder, getString(R.string.subject).toLowerCase()))
                .setPositiveButton(getString(R.string.save), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        dialog.setOnShowListener(dialogInterface ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String name = etName.getText().toString().trim();

                    if (validateName(name, dialogLayout)) {
                        Subject newSubject = new Subject(name);

                        if (App.getInstance().validateSubjectName(newSubject, subject.getName(), dialogLayout)) {
                            long updateId = App.getInstance().updateSubject(newSubject, subject.getName());
                            // A negative id keeps the dialog open and leaves the local subject
                            // unrenamed.
                            if (updateId < 0) return;

                            // update subject name
                            subject.setName(newSubject.getName());
                            // The local subject is renamed first so the view model query uses the
                            // new name. The observer's emission passes through setEvaluations and
                            // onEvaluationsChanged, which redraws the name and sets changed.
                            observeEvaluations();
                            dialog.dismiss();
                        }
                    }
                }));
        dialog.show();
    }

    private void setEvaluations(List<Evaluation> evaluations) {
        this.evaluations = evaluations;
        onEvaluationsChanged();
    }

    private void updateSubjectView() {
        // Returns without touching any view when the intent carried no subject.
        if (subject == null)
            return;

        final TextView tvName = findViewById(R.id.tv_subject_name);
        final TextView tvAccumulated = findViewById(R.id.tv_accumulated);
        final ProgressBar pbGrade = findViewById(R.id.pb_grade);
        final ProgressBar pbAccumulated = findViewById(R.id.pb_accumulated);
        final StateProgressBar spbGrade = findViewById(R.id.spb_grade);

        String subjectName = subject.getName();
        tvName.setText(subject.getName());

        float subjectGrade = App.getInstance().getTotalGrade(subjectName);
        int status = App.getInstance().getScoreCategory(subjectGrade);

        float totalWeighing = App.getInstance().getTotalWeighing(subjectName);

        // Three cases are possible. Grade 4.0 with weighing 10 is below 5, so it gets the failed
        // style (state 1). Grade 6.0 with weighing 10 gets the approved style (state 0). A
        // weighing of 0 or less gets the neutral style (state 2) and shows the grade as "0.0".
        if (totalWeighing > 0) {
            tvAccumulated.setText(getString(R.string.grade_placeholder, String.valueOf(subjectGrade), String.valueOf(totalWeighing)));

            if (subjectGrade < totalWeighing / 2) {
                pbAccumulated.setProgressDrawable(getDrawable(R.drawable.progress_failed));
                pbGrade.setProgressDrawable(getDrawable(R.drawable.vertical_progress_failed));
                applyStateColors(1, spbGrade);
            } else {
                pbAccumulated.setProgressDrawable(getDrawable(R.drawable.progress_approved));
                pbGrade.setProgressDrawable(getDrawable(R.drawable.vertical_progress_approved));
                applyStateColors(0, spbGrade);
            }
        } else {
            pbAccumulated.setProgressDrawable(getDrawable(R.drawable.progress_neutral));
            pbGrade.setProgressDrawable(getDrawable(R.drawable.vertical_progress_neutral));
            applyStateColors(2, spbGrade);
            tvAccumulated.setText(getString(R.string.grade_placeholder, "0.0", String.valueOf(totalWeighing)));
        }

        // Progress bars take ints, so values are truncated: 7.5 out of 10 shows as 7. pbGrade's
        // maximum is not set here.
        pbAccumulated.setMax((int) totalWeighing);
        pbAccumulated.setProgress((int) subjectGrade);
        pbGrade.setProgress((int) subjectGrade);

        // update status
        spbGrade.setStateDescriptionData(AppLocale.gradeRanges);
        // Maps the category from getScoreCategory to a step. When the map has no entry for it, the
        // bar keeps its previous step.
        StateProgressBar.StateNumber currentState = AppLocale.progressStates.get(status);
        if (currentState != null)
            spbGrade.setCurrentStateNumber(currentState);
    }

    /**
     * Change all state colors according to the input status
     * @param state - 0 = approved, 1 = failed, 2 neutral
     * @param stateProgressBar - the state progress bar
     */
    private void applyStateColors(int state, StateProgressBar stateProgressBar) {
        Resources res = getResources();
        int completeBackground = res.getColor(R.color.progress_neutral_light);
        int accentColor = res.getColor(R.color.progress_neutral_);
        int foregroundColor = res.getColor(R.color.black);

        // Any state other than 0 or 1, including 2, keeps the neutral colours set above.
        switch (state) {
            case 0: // approved
                completeBackground = res.getColor(R.color.progress_approved_light);
                accentColor = res.getColor(R.color.progress_approved);
                foregroundColor = res.getColor(R.color.white);
                break;
            case 1: // failed
                completeBackground = res.getColor(R.color.progress_failed_light);
                accentColor = res.getColor(R.color.progress_failed);
                foregroundColor = res.getColor(R.color.white);
                break;
        }

        // Completed steps and the other descriptions use the light colour, while the current
        // description and the step numbers use the accent colour.
        stateProgressBar.setBackgroundColor(completeBackground);
        stateProgressBar.setForegroundColor(accentColor);
        stateProgressBar.setStateNumberBackgroundColor(accentColor);
        stateProgressBar.setStateNumberForegroundColor(foregroundColor);
        stateProgressBar.setCurrentStateDescriptionColor(accentColor);
        stateProgressBar.setStateDescriptionColor(completeBackground);
    }

    private void observeEvaluations() {
        viewModel.getEvaluations(subject).observe(this, this::setEvaluations);
    }

    /**
     * Must run before super.finish, because the result is delivered to the caller when the
     * activity finishes.
     */
    private void setResultCode() {
        if (changed)
            setResult(6001);
        else
            setResult(6002);
    }

    @Override
    public void finish() {
        setResultCode();
        super.finish();
    }

    @Override
    public void onEvaluationsChanged() {
        // Any refresh after the first load is a change the caller must reload.
        changed = adapter != null;

        // A new callback is built and attached to the same RecyclerView on every refresh.
        SwipeCallback swipeCallback = new SwipeCallback(this, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Only evaluation rows react to a swipe; the row's own adapter removes the item at
                // the swiped position.
                if (viewHolder instanceof EvaluationViewHolder) {
                    ((EvaluationViewHolder) viewHolder).adapter.removeEvaluation(viewHolder.getAdapterPosition());
                }
            }
        };

        // A fresh adapter is created on every refresh instead of updating the old one. Assigning
        // it after the changed check is what lets the first call report no change.
        adapter = new EvaluationAdapter(this, evaluations);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeCallback.attachTo(recyclerView);
        // update subject view status
        updateSubjectView();
    }

    @Override
    public void onBackPressed() {
        setResultCode();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_details);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set up action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.rv_evaluations);

        viewModel = new ViewModelProvider(this).get(SubjectViewModel.class);

        // Without the bundle, the list, subject and adapter stay null and the list shows nothing.
        // The cast is unchecked and relies on the sender storing a List<Evaluation> under
        // "evaluations".
        Bundle data = getIntent().getBundleExtra("bundle");
        if (data != null) {
            // unwrap bundle to share objects between activities
            evaluations = (List<Evaluation>) data.getSerializable("evaluations");
            subject = data.getParcelable("subject");
            // First call of onEvaluationsChanged: the adapter is still null, so changed stays
            // false.
            onEvaluationsChanged();
        }

        FloatingActionButton fabAdd = findViewById(R.id.fab_add);

        fabAdd.setOnClickListener(view -> showAddEvaluationDialog());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subject_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow goes through the finish override, so the result code is set as it is on
            // back.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_edit:
                showEditSubjectDialog();
                return true;
            case R.id.action_delete:
                showDeleteSubjectDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
