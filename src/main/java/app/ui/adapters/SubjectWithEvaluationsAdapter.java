/*
 * Lists subjects, each with a progress bar for its grade and a nested list of its evaluations, and
 * handles deleting a subject with an undo snackbar. Each bind reads totals from App by subject
 * name, chooses a progress drawable and rebuilds the nested evaluation list through
 * setupEvaluations. Clicks are forwarded to the activity as EvaluationListener. removeSubject
 * deletes through App and drops the row; undo re-inserts it at the same index and sets
 * pendingAnimationPosition, so the next bind of that index slides in once.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.data.models.SubjectWithEvaluations;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.utils.SwipeCallback;

import app.core.main.ui.interfaces.EvaluationListener;
import app.solnonia.ui.EvaluationViewHolder;
import app.solnonia.ui.SubjectHolder;

import java.util.List;

public class SubjectWithEvaluationsAdapter extends RecyclerView.Adapter<SubjectHolder> {

    /**
     * Shared with the caller; removeSubject and its undo change it in place.
     */
    private final List<SubjectWithEvaluations> subjects;

    private final Activity activity;
    private final EvaluationListener listener;
    /**
     * One pool shared by every nested evaluation list, so evaluation rows can be reused across
     * subjects.
     */
    private final RecyclerView.RecycledViewPool viewPool;
    /**
     * Index whose next bind plays the slide-in animation; NO_POSITION when none is pending.
     */
    private int pendingAnimationPosition = RecyclerView.NO_POSITION;

    public SubjectWithEvaluationsAdapter(Activity activity, List<SubjectWithEvaluations> subjects) {
        super();

        // The activity also serves as the listener for subject clicks, so any other activity fails
        // here at construction.
        if (!(activity instanceof EvaluationListener))
            throw new ClassCastException("Context should be instance of EvaluationListener");

        listener = (EvaluationListener) activity;
        this.activity = activity;
        this.subjects = subjects;
        viewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Runs on every bind and attaches a new adapter and a new swipe helper to the nested list each
     * time, in place of the helper from the previous bind.
     */
    private void setupEvaluations(RecyclerView list, List<Evaluation> evaluations) {
        SwipeCallback swipeCallback = new SwipeCallback(activity, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Only evaluation rows are removed, through the adapter held by the swiped holder,
                // at its current adapter position.
                if (viewHolder instanceof EvaluationViewHolder) {
                    ((EvaluationViewHolder) viewHolder)
                            .adapter.removeEvaluation(viewHolder.getAdapterPosition());
                }
            }
        };

        RecyclerView.Adapter<EvaluationViewHolder> adapter = new EvaluationAdapter(activity, evaluations);
        list.setRecycledViewPool(viewPool);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        swipeCallback.attachTo(list);
    }

    public void removeSubject(int position) {
        // position must be a valid index. The subject and its evaluations are captured here so
        // undo can restore them after the row is gone.
        final SubjectWithEvaluations subjectWithEvaluations = subjects.get(position);
        final Subject subject = subjectWithEvaluations.getSubject();
        final List<Evaluation> evaluations = subjectWithEvaluations.getEvaluations();

        final App app = App.getInstance();
        app.deleteSubject(subject);

        subjects.remove(position);
        notifyDataSetChanged();

        ViewGroup parent = activity.findViewById(android.R.id.content);
        app.showSnackbarWithAction(
                parent,
                activity.getString(R.string.deleted_placeholder, activity.getString(R.string.subject)),
                activity.getString(R.string.undo),
                v -> {
                    App.getInstance().insertSubject(subject);
                    // A negative result from insertEvaluations is treated as failure: an error
                    // snackbar appears and the row is not put back in the list.
                    if (evaluations != null && App.getInstance().insertEvaluations(evaluations) < 0) {
                        App.getInstance().showSnackbar(parent, activity.getString(R.string.generic_error));
                        return;
                    }

                    // Restores the row at its old index and marks it for the slide-in in
                    // onBindViewHolder.
                    pendingAnimationPosition = position;
                    subjects.add(position, subjectWithEvaluations);
                    notifyDataSetChanged();
                });
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectHolder holder, int position) {
        final Subject subject = subjects.get(position).getSubject();

        final String name = subject.getName();
        holder.nameText.setText(name);

        // Totals are looked up by subject name, not by object.
        final float grade = App.getInstance().getTotalGrade(name);
        final float weighing = App.getInstance().getTotalWeighing(name);
        // A subject counts as failing when its grade is below half its weight. With a weighing of
        // 40, a grade of 19 picks the failed drawable and 20 the approved one. A weighing of zero
        // or less shows the neutral drawable.
        if (weighing > 0) {
            if (grade < weighing / 2f)
                holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.vertical_rounded_progress_failed));
            else
                holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.vertical_rounded_progress_approved));
        } else {
            holder.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.vertical_rounded_progress_neutral));
        }

        // The fraction is cut off, so a grade of 17.8 shows as 17.
        holder.progressBar.setProgress((int) grade);

        final List<Evaluation> evaluations = subjects.get(position).getEvaluations();
        // getEvaluations must not return null here, since size() is called on it directly.
        if (evaluations.size() == 0)
            holder.emptyEvaluationsView.setVisibility(View.VISIBLE);
        else
            holder.emptyEvaluationsView.setVisibility(View.GONE);

        if (position == pendingAnimationPosition) {
            final Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(anim);
            // Cleared after one use, so later rebinds of that index do not replay the animation.
            pendingAnimationPosition = RecyclerView.NO_POSITION;
        }

        setupEvaluations(holder.evaluationsList, evaluations);

        // The click hands the subject, its evaluations and the clicked view to the activity.
        holder.itemView.setOnClickListener(v -> listener.onSubjectSelected(subject, evaluations, v));
    }

    @NonNull
    @Override
    public SubjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_subjects, parent, false);

        return new SubjectHolder(v);
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

}
