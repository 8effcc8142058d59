/*
 * Lists the subjects of one DstQuarter inside that quarter's row, binding code, name, credits and
 * a grade out of 5 whose look depends on the subject's status. The list is taken from
 * quarter.getSubjects() at construction, and removals and reinserts act on that list. Tapping a
 * row opens an edit dialog that validates through RecordsListener, updates AppDatabase keyed by
 * the old code and the quarter name, then copies the new values onto the subject. removeSubject is
 * reached from QuarterAdapter's swipe handler through holder.adapter. After every successful
 * change it calls refreshGrades(0).
 */
package app.ui.adapters;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.AppDatabase;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.utils.AppLocale;
import com.gmail.gmaniliapp.utils.FormEditorActionListener;

import app.solnonia.ui.SubjectViewHolder;
import app.listeners.RecordsListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
    private final Activity activity;

    private final RecordsListener listener;

    /**
     * Taken from quarter.getSubjects() when the adapter is built; every position index here refers
     * to this list.
     */
    private final List<DstSubject> subjects;

    private final DstQuarter quarter;

    /**
     * Package-private: QuarterAdapter creates one per bound quarter row.
     */
    SubjectAdapter(Activity activity, RecordsListener listener, DstQuarter quarter) {
        this.activity = activity;
        this.listener = listener;
        this.subjects = quarter.getSubjects();
        this.quarter = quarter;
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.rv_academic_records, parent, false);
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        final DstSubject subject = this.subjects.get(position);

        final String code = subject.getCode();
        final int grade = subject.getGrade();
        final int credits = subject.getCredits();

        holder.code.setText(code);
        holder.name.setText(subject.getName());
        holder.credits.setText(activity.getString(R.string.credits_placeholder, String.valueOf(credits)));

        // String.matches compares the whole status with validityStatuses[1] as a regular
        // expression. Subjects with that status show "R" and an empty neutral bar.
        if (subject.getStatus().matches(AppLocale.validityStatuses[1])) { /* RETIRED */
            holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.progress_neutral));
            holder.gradeText.setText("R");
            // A recycled row may carry the dimming and grade of the subject it showed before.
            holder.code.setAlpha(1);
            holder.name.setAlpha(1);
            holder.gradeText.setAlpha(1);
            holder.credits.setAlpha(1);
            holder.progressBar.setProgress(0);
        } else {
            // Only the status validityStatuses[2] dims the texts to 0.38 alpha; any other status
            // stays fully opaque.
            final float dimming = subject.getStatus().matches(AppLocale.validityStatuses[2]) ? 0.38F : 1;

            holder.code.setAlpha(dimming);
            holder.name.setAlpha(dimming);
            holder.gradeText.setAlpha(dimming);
            holder.credits.setAlpha(dimming);

            // A grade below 3 counts as failed: 2 gets the failed drawable, while 3 or more gets
            // the approved one.
            if (grade < 3) {
                holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.progress_failed));
            } else {
                holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.progress_approved));
            }

            holder.progressBar.setProgress(grade);
            holder.gradeText.setText(activity.getString(R.string.grade_placeholder, String.valueOf(grade), "5"));
        }

        // QuarterAdapter's swipe handler reads this field to find the adapter that owns the swiped
        // row.
        holder.adapter = this;

        holder.itemView.setOnClickListener(v -> showSubjectDialog(subject));
    }

    @Override
    public int getItemCount() {
        return this.subjects.size();
    }

    private void showSubjectDialog(final DstSubject subject) {
        final View view = View.inflate(activity, R.layout.dialog_subject_quarter, null);

        final EditText name = view.findViewById(R.id.et_name);
        final EditText code = view.findViewById(R.id.et_code);
        final EditText grade = view.findViewById(R.id.et_grade);
        final EditText credits = view.findViewById(R.id.et_credits);

        final AppCompatAutoCompleteTextView status = view.findViewById(R.id.act_status);
        final AppCompatAutoCompleteTextView quarterInput = view.findViewById(R.id.act_quarter);

        // One action listener shared by every field of the dialog view.
        final FormEditorActionListener editorListener = new FormEditorActionListener(view);

        name.setOnEditorActionListener(editorListener);
        code.setOnEditorActionListener(editorListener);
        grade.setOnEditorActionListener(editorListener);
        credits.setOnEditorActionListener(editorListener);
        status.setOnEditorActionListener(editorListener);
        quarterInput.setOnEditorActionListener(editorListener);

        final ArrayAdapter<String> statusAdapter =
            new ArrayAdapter<>(activity, R.layout.act_dropdown_item, AppLocale.validityStatuses);

        status.setText(subject.getStatus());
        status.setThreshold(1);
        status.setInputType(InputType.TYPE_NULL);
        status.setAdapter(statusAdapter);
        // Index 1 is the same status the binder shows as "R". Picking it forces the grade to 0 and
        // disables the field. Any other pick restores the stored grade, or leaves the field blank
        // when it is 0: a stored 4 shows "4", and a stored 0 shows an empty field.
        status.setOnItemClickListener((parent, v, position, id) -> {
            grade.setText(
                position == 1
                    ? "0"
                    : String.valueOf(subject.getGrade()).matches("0")
                    ? "" : String.valueOf(subject.getGrade())
            );
            grade.setEnabled(position != 1);
            grade.setAlpha(position == 1 ? 0.2F : 1);
        });

        // The quarter field is disabled and not focusable, so it only displays the quarter name;
        // the subject cannot move to another quarter here.
        quarterInput.setThreshold(1);
        quarterInput.setInputType(InputType.TYPE_NULL);
        quarterInput.setEnabled(false);
        quarterInput.setFocusable(false);

        name.setText(subject.getName());
        code.setText(subject.getCode());
        grade.setText(String.valueOf(subject.getGrade()));
        credits.setText(String.valueOf(subject.getCredits()));
        quarterInput.setText(this.quarter.getName());

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
            .setView(view)
            .setTitle(activity.getString(R.string.edit_placeholder, activity.getString(R.string.subject).toLowerCase()))
            .setPositiveButton(activity.getString(R.string.save), null)
            .setNegativeButton(activity.getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {
            final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            ok.setOnClickListener(v -> {
                // Name and code are trimmed and upper-cased before validation, so both are checked
                // and stored in upper case.
                final String newName = name.getText().toString().trim().toUpperCase();
                final String newCode = code.getText().toString().trim().toUpperCase();
                final String newStatus = status.getText().toString();
                final String newGrade = grade.getText().toString().trim();
                final String newCredits = credits.getText().toString().trim();

                boolean isOk = this.listener.validateSubjectFields(newName, newCode, newStatus, newGrade, newCredits, this.quarter.getName(), view);

                if (isOk) {
                    // parseInt runs only after validateSubjectFields accepted the texts. The id -1
                    // and the empty list are not used later: only code, name, credits, grade and
                    // status are copied onto the existing subject.
                    final DstSubject updatedSubject = new DstSubject(
                        -1,
                        newCode,
                        newName,
                        Integer.parseInt(newCredits),
                        Integer.parseInt(newGrade),
                        newStatus,
                        new ArrayList<>()
                    );

                    // The quarter name is passed as both the old and new quarter, because the
                    // quarter cannot change in this dialog.
                    isOk = this.listener.validateSubjectUnique(updatedSubject, subject.getCode(), this.quarter.getName(), this.quarter.getName(), view);

                    if (isOk) {
                        final AppDatabase appDatabase = AppDatabase.getInstance(activity);

                        appDatabase.open();
                        final long result = appDatabase.updateSubject(updatedSubject, subject.getCode(), this.quarter.getName());
                        appDatabase.close();

                        // On a failed update the dialog stays open and the in-memory subject keeps
                        // its old values.
                        if (result <= 0) return;

                        subject.setCode(updatedSubject.getCode());
                        subject.setName(updatedSubject.getName());
                        subject.setCredits(updatedSubject.getCredits());
                        subject.setGrade(updatedSubject.getGrade());
                        subject.setStatus(updatedSubject.getStatus());

                        // Grades are refreshed from index 0 after the in-memory subject has been
                        // updated.
                        this.listener.refreshGrades(0);

                        dialog.dismiss();
                    }
                }
            });
        });

        dialog.show();
    }

    /**
     * The position comes from the swiped row's adapter position. The row is deleted from storage,
     * then from the list, then grades are refreshed.
     */
    void removeSubject(int position) {
        final DstSubject subject = subjects.get(position);

        final AppDatabase appDatabase = AppDatabase.getInstance(activity);

        appDatabase.open();
        appDatabase.deleteSubject(subject, this.quarter.getName());
        appDatabase.close();

        subjects.remove(position);

        listener.refreshGrades(0);

        final ViewGroup view = activity.findViewById(android.R.id.content);
        App.getInstance().showSnackbarWithAction(
            view,
            activity.getString(R.string.deleted_placeholder, activity.getString(R.string.subject)),
            activity.getString(R.string.undo),
            v -> {
                appDatabase.open();
                final long result = appDatabase.insertSubject(subject, this.quarter.getName());
                appDatabase.close();

                // A failed reinsert shows a generic error and leaves the subject out of the list,
                // so the screen matches storage.
                if (result < 0) {
                    App.getInstance().showSnackbar(view, activity.getString(R.string.generic_error));
                } else {
                    // On success the captured subject goes back at its old index, then grades are
                    // refreshed again.
                    subjects.add(position, subject);

                    listener.refreshGrades(0);
                }
            }
        );
    }
}
