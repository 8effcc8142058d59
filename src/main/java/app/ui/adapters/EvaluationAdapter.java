/*
 * Shows a list of Evaluation objects in a RecyclerView, one row per entry, and passes row taps and
 * removals to the hosting activity, which must implement EvaluationListener. Each bound row shows
 * the name, the grade out of the weighing, and a progress bar whose colour depends on whether the
 * grade reaches half the weighing. removeEvaluation deletes the entry through App's instance,
 * removes it from the list and shows an undo snackbar that reinserts the same object at the same
 * index. The adapter keeps the list reference it was given, so changes made here are visible to
 * whoever passed that list in.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.utils.App;

import app.core.main.ui.interfaces.EvaluationListener;
import app.solnonia.ui.EvaluationViewHolder;

import java.util.List;

public class EvaluationAdapter extends RecyclerView.Adapter<EvaluationViewHolder> {

    private final Activity activity;

    private final EvaluationListener listener;

    private final List<Evaluation> evaluations;

    /**
     * Throws ClassCastException when the activity does not implement EvaluationListener, so a
     * wrongly configured host fails when the adapter is built rather than on the first tap.
     */
    public EvaluationAdapter(Activity activity, List<Evaluation> evaluations) {
        if (activity instanceof EvaluationListener) {
            this.listener = (EvaluationListener) activity;
        } else {
            throw new ClassCastException("Context should be instance of EvaluationListener");
        }

        this.activity = activity;
        this.evaluations = evaluations;
    }

    @Override
    public EvaluationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.rv_evaluations, parent, false);

        return new EvaluationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EvaluationViewHolder holder, int position) {
        final Evaluation evaluation = this.evaluations.get(position);

        final String name = evaluation.getName();
        final float grade = evaluation.getGrade();
        final float weighing = evaluation.getWeighing();
        final boolean evaluated = evaluation.getEvaluated();

        // Stored on the holder so code that only has the row can reach the adapter that bound it.
        holder.adapter = this;

        holder.nameText.setText(name);

        // The bar maximum is the weighing cast to int, which drops the fraction: a weighing of
        // 20.5 gives a maximum of 20.
        holder.progressBar.setMax((int) weighing);

        if (evaluated) {
            holder.gradeText.setText(activity
                .getString(R.string.grade_placeholder, String.valueOf(grade), String.valueOf(weighing)));

            // The pass threshold is half the weighing: with weighing 20, a grade of 9.5 is below
            // 10 and gets the failed drawable, while 10 gets the approved one.
            if (grade < weighing / 2) {
                holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.progress_failed));
            } else {
                holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.progress_approved));
            }

            // The progress is also truncated, so a grade of 9.9 fills the bar to 9.
            holder.progressBar.setProgress((int) grade);
        } else { // Not evaluated
            // Drawable, text and progress are all reset in this branch because the holder may be
            // recycled from an evaluated row.
            holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.progress_neutral));
            holder.gradeText.setText(activity.getString(R.string.grade_placeholder, "0.0", String.valueOf(weighing)));
            holder.progressBar.setProgress(0);
        }

        // The lambda captures the evaluation bound at this position; it is replaced on each bind,
        // so a recycled row never reports its previous entry.
        holder.itemView.setOnClickListener(v -> listener.onEvaluationSelected(evaluation));
    }

    @Override
    public int getItemCount() {
        return this.evaluations.size();
    }

    /**
     * Deletes from storage first, then from the list, then notifies the listener. The adapter
     * makes no notifyItem call itself, so redrawing is left to the listener.
     */
    public void removeEvaluation(int position) {
        final Evaluation evaluation = evaluations.get(position);

        App.getInstance().deleteEvaluation(evaluation);

        evaluations.remove(position);

        listener.onEvaluationsChanged();

        final ViewGroup view = activity.findViewById(android.R.id.content);
        App.getInstance().showSnackbarWithAction(
            view,
            activity.getString(R.string.deleted_placeholder, activity.getString(R.string.evaluation)),
            activity.getString(R.string.undo),
            v -> {
                // Undo reuses the captured object and original index, restoring storage first and
                // the list second.
                App.getInstance().insertEvaluation(evaluation);
                evaluations.add(position, evaluation);
                listener.onEvaluationsChanged();
            }
        );
    }
}
