package app.solnonia.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

import app.ui.adapters.SubjectAdapter;

/**
 * A subject of a quarter; adapter is the list that shows it, so a swipe can remove it there.
 */
public class SubjectViewHolder extends RecyclerView.ViewHolder {

    public final TextView code;
    public final TextView name;
    public final TextView credits;
    public final TextView gradeText;
    public final ProgressBar progressBar;
    public SubjectAdapter adapter;

    public SubjectViewHolder(View itemView) {
        super(itemView);
        code = itemView.findViewById(R.id.tv_code);
        name = itemView.findViewById(R.id.tv_name);
        credits = itemView.findViewById(R.id.tv_credits);
        gradeText = itemView.findViewById(R.id.tv_grade);
        progressBar = itemView.findViewById(R.id.pb_grade);
    }
}
