package app.solnonia.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

/**
 * A subject row of the subjects list, with its grade bar and its own list of evaluations.
 */
public class SubjectHolder extends RecyclerView.ViewHolder {

    public final TextView nameText;
    public final ProgressBar progressBar;
    public final View emptyEvaluationsView;
    public final RecyclerView evaluationsList;

    public SubjectHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_name);
        progressBar = itemView.findViewById(R.id.pb_grade);
        emptyEvaluationsView = itemView.findViewById(R.id.tv_no_evaluations);
        evaluationsList = itemView.findViewById(R.id.rv_evaluations);
    }
}
