/*
 * Provides shared evaluation handling for activities that list subjects and their evaluations.
 * Selecting a subject opens the details screen with the subject and its evaluations. Selecting an
 * evaluation opens an options dialog that either flips its evaluated state or opens an edit form.
 * Both paths persist through App first and only then change the in-memory Evaluation and call
 * onEvaluationsChanged, which is empty here so subclasses can refresh their lists. Input checks
 * write their messages into TextInputLayout fields of the dialog layout passed to them.
 */
package com.gmail.gmaniliapp.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import app.core.main.ui.interfaces.EvaluationListener;

import java.io.Serializable;
import java.util.List;

/**
 * An activity that has some common functionalities
 * between activities.
 */
public class BaseActivity extends AppCompatActivity implements EvaluationListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate and then set their own layout, which replaces this one.
        setContentView(R.layout.activity_subject_details);
    }
    ///////////////////////////////////////////////////////////////////////////
    //// EvaluationListener overridden methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSubjectSelected(Subject subject, List<Evaluation> evaluations, View view){
            Intent intent = new Intent(this, SubjectDetailsActivity.class);
            Bundle bundle = new Bundle();
        bundle.putParcelable("subject",subject);
        // The list is cast to Serializable, so callers must pass a list implementation that is
        // Serializable, such as ArrayList; otherwise the cast throws ClassCastException.
        bundle.putSerializable("evaluations", (Serializable) evaluations);
        intent.putExtra("bundle",bundle);

    // Request code 6000 is matched in MainActivity.onActivityResult, which reloads subjects when
    // the details screen returns result 6001. The tapped view becomes the shared element under the
    // transition name from resources.
    ActivityCompat.startActivityForResult(this,intent,6000,
        ActivityOptionsCompat.makeSceneTransitionAnimation(this,view,getString(R.string.transition_subject_details)).toBundle());



    }

    @Override
    public void onEvaluationSelected(Evaluation evaluation){
        showEvaluationOptions(evaluation);
    }

    @Override
    public void onEvaluationsChanged(){}

    ///////////////////////////////////////////////////////////////////////////
    //// Common methods of Activities
    ///////////////////////////////////////////////////////////////////////////

    public void showEvaluationOptions(Evaluation evaluation){

        MaterialAlertDialogBuilder builder= new MaterialAlertDialogBuilder(this, R.style.MaterialDialogTheme)
                .setTitle(getString(R.string.select_option));
        CharSequence[] options  = {getString(R.string.set_as_evaluated),getString(R.string.edit_evaluation)};
        // The first entry's label follows the current state, but its action is the same toggle
        // either way; index 1 always edits.
        if(evaluation.getEvaluated()){
            options[0]=getString(R.string.set_as_non_evaluated);
        }
        // which is the tapped item's index in options, so the case numbers must keep the array
        // order.
        builder.setItems(options, (dialog, which) -> {
                switch (which) {
                    case 0:
                        toggleEvaluated(evaluation);
                        break;
                    case 1:
                        editEvaluation(evaluation);
                        break;
                }

                dialog.dismiss();
            });
        builder.create().show();

    }

    /**
     * Opens a form prefilled with the evaluation's values and, on a valid save, persists the
     * change and copies it into the same Evaluation object so any code holding that instance sees
     * the new values.
     */
    public void editEvaluation(Evaluation evaluation){
        // oldName is passed to App alongside the edited copy for both the name check and the
        // update, since the form may rename the evaluation.
        final String oldName = evaluation.getName();
        final float oldValueGrade = evaluation.getGrade();
        final float oldValueWeigh = evaluation.getWeighing();
        final boolean oldValueFullyEval = evaluation.getEvaluated();

        View customLayout = View.inflate(this,R.layout.dialog_evaluation,null);
        EditText editTextName = customLayout.findViewById(R.id.et_name);
        editTextName.setText(oldName);
        // Puts the cursor after the prefilled name instead of at its start.
        Selection.setSelection(editTextName.getText(),editTextName.getText().toString().length());
        final EditText editTextGrade = customLayout.findViewById(R.id.et_grade);
        editTextGrade.setText(String.valueOf(oldValueGrade));
        final EditText editTextWeigh = customLayout.findViewById(R.id.et_weighing);
        editTextWeigh.setText(String.valueOf(oldValueWeigh));
        final Switch switchFullyEval = customLayout.findViewById(R.id.sw_evaluated);
        switchFullyEval.setChecked(oldValueFullyEval);
        // Turning evaluated off locks the grade at "0"; turning it on clears the field so a grade
        // must be typed, which validateEvaluation then requires.
        switchFullyEval.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked){
                editTextGrade.setEnabled(false);
                editTextGrade.setText("0");
            }else{
                editTextGrade.setEnabled(true);
                editTextGrade.setText("");
            }
        });
        // setChecked ran before the listener was attached, so the initial non-evaluated state has
        // to lock the grade field here by hand.
        if(!oldValueFullyEval){
            editTextGrade.setEnabled(false);
            editTextGrade.setText("0");
        }

        // The positive button gets a null listener here and its real click handler in the show
        // listener, because a handler set through the builder would close the dialog even when
        // validation fails.
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this, R.style.MaterialDialogTheme)
                .setView(customLayout)
                .setTitle(getString(R.string.edit_placeholder, getString(R.string.evaluation).toLowerCase()))
                .setPositiveButton(getString(R.string.save), null)
                .setNegativeButton(getString(R.string.cancel), null).create();

        alertDialog.setOnShowListener(dialog -> {
            // getButton returns the button only once the dialog has been shown, hence the
            // OnShowListener.
            Button buttonSave = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

            buttonSave.setOnClickListener(view -> {
                String newName = editTextName.getText().toString();
                String newValueGrade = editTextGrade.getText().toString();
                String newValueWeigh = editTextWeigh.getText().toString();
                // Float.parseFloat below cannot throw because both numbers already matched NUMBER.
                // Example: grade "7.5" and weighing ".2" pass and parse to 7.5 and 0.2.
                if(validateEvaluation(newName.trim(),newValueGrade,newValueWeigh,customLayout)) {
                    Evaluation editedEvaluation = new Evaluation(newName.trim(),Float.parseFloat(newValueGrade),Float.parseFloat(newValueWeigh), switchFullyEval.isChecked(), evaluation.getSubject());

                    if(App.getInstance().validateEvaluationName(editedEvaluation,oldName,customLayout)) {
                        long result = App.getInstance().updateEvaluation(editedEvaluation,oldName);
                        // A non-positive result from the update leaves the dialog open and the
                        // object unchanged.
                        if(result <= 0){return;}
                        // Fields are copied into the original instead of replacing it, so every
                        // reference to this instance sees the edit.
                        evaluation.setName(editedEvaluation.getName());
                        evaluation.setGrade(editedEvaluation.getGrade());
                        evaluation.setWeighing(editedEvaluation.getWeighing());
                        evaluation.setEvaluated(editedEvaluation.getEvaluated());
                        onEvaluationsChanged();
                        alertDialog.dismiss();
                    }
                }
            });
        });
        alertDialog.show();
    }

    /**
     * String.matches needs the whole text to match: "12", "12.", "12.5" and ".5" pass, while "",
     * "." and "-1" fail, so no negative grade or weighing gets through.
     */
    private static final String NUMBER = "\\d+\\.?\\d*|\\.\\d+";

    /**
     * Checks all three fields without stopping at the first failure, so every invalid field shows
     * its error at once and each valid field has its error cleared; name is expected already
     * trimmed by the caller.
     */
    public boolean validateEvaluation(String name, String grade, String weighing, View view) {
        boolean validated = true;
        TextInputLayout textInputLayout = view.findViewById(R.id.til_name);
        // matches("") is true only for a zero-length string.
        if (name.matches("")) {
            textInputLayout.setError(getString(R.string.insert_name));
            validated = false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        textInputLayout = view.findViewById(R.id.til_grade);
        // Only a number counts: a lone "." gets through the decimal keyboard but not Float.parseFloat.
        if (!grade.matches(NUMBER)) {
            textInputLayout.setError(getString(R.string.insert_grade));
            validated = false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        textInputLayout = view.findViewById(R.id.til_weighing);
        if (!weighing.matches(NUMBER)) {
            textInputLayout.setError(getString(R.string.insert_weighing));
            validated = false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return validated;
    }

    /**
     * Same name rule as validateEvaluation, for forms that have only a name field under til_name.
     */
    @Override
    public boolean validateName(String name, View view) {
        boolean validated = true;
        TextInputLayout textInputLayout = view.findViewById(R.id.til_name);
        if (name.matches("")) {
            textInputLayout.setError(getString(R.string.insert_name));
            validated = false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return validated;
    }

    /**
     * Persists first and flips the local flag only when App reports a positive result, so a failed
     * write leaves the object as it was and skips the refresh.
     */
    public void toggleEvaluated(Evaluation evaluation) {
        long result = App.getInstance().updateEvaluatedState(evaluation);
        if(result <= 0){return;}
        evaluation.setEvaluated(!evaluation.getEvaluated());
        onEvaluationsChanged();
    }
}
