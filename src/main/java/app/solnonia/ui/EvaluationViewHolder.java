package app.solnonia.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

import app.ui.adapters.EvaluationAdapter;

/**
 * An evaluation row. It keeps the adapter that bound it, so a swipe removes the row from that list.
 */
public class EvaluationViewHolder extends RecyclerView.ViewHolder {

    public EvaluationAdapter adapter;
    public final TextView nameText;
    public final TextView gradeText;
    public final ProgressBar progressBar;

    public EvaluationViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_name);
        gradeText = itemView.findViewById(R.id.tv_grade);
        progressBar = itemView.findViewById(R.id.pb_grade);
    }
}
