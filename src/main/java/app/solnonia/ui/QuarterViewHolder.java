/*
 * Finds a quarter row's views once: its name, two grade texts, the nested RecyclerView for its
 * subjects and the view holding that list. Binding code can then fill them without searching the
 * layout on every bind.
 */
package app.solnonia.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

/**
 * A quarter of the academic records with its averages and the list of its subjects.
 */
public class QuarterViewHolder extends RecyclerView.ViewHolder {

    public final TextView name;
    public final TextView grade;
    public final TextView gradeSum;
    public final RecyclerView subjectList;
    public final View subjectsContainer;

    public QuarterViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.tv_name);
        grade = itemView.findViewById(R.id.tv_grade);
        gradeSum = itemView.findViewById(R.id.tv_grade_sum);
        subjectList = itemView.findViewById(R.id.rv_subjects);
        subjectsContainer = itemView.findViewById(R.id.ll_subjects);
    }
}
