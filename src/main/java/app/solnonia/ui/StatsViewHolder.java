/*
 * Finds the stats header's views once at creation: the header and details sections, an arrow and
 * the average text. For subjects and again for credits, it finds a bar and a text for each of
 * three groups, approved, retired and failed, twelve views in all.
 */
package app.solnonia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

/**
 * The stats header of the academic records: the overall average, and when expanded the bars of
 * approved, withdrawn and failed subjects and credits.
 */
public class StatsViewHolder extends RecyclerView.ViewHolder {

    public final ViewGroup container;
    public final View header;
    public final View details;
    public final ImageView arrow;
    public final TextView gradeText;
    public final View approvedSubjectsBar, retiredSubjectsBar, failedSubjectsBar;
    public final TextView approvedSubjectsText, retiredSubjectsText, failedSubjectsText;
    public final View approvedCreditsBar, retiredCreditsBar, failedCreditsBar;
    public final TextView approvedCreditsText, retiredCreditsText, failedCreditsText;

    public StatsViewHolder(View itemView) {
        super(itemView);
        // The row's root view is cast to ViewGroup, so the layout's root must be a ViewGroup or
        // construction throws ClassCastException.
        container = (ViewGroup) itemView;
        header = itemView.findViewById(R.id.ll_header);
        details = itemView.findViewById(R.id.ll_details);
        arrow = itemView.findViewById(R.id.iv_arrow);
        gradeText = itemView.findViewById(R.id.tv_grade);
        // The bars are typed as plain View, so any view kind the layout puts under these ids fits.
        approvedSubjectsBar = itemView.findViewById(R.id.fl_approved_subjects);
        retiredSubjectsBar = itemView.findViewById(R.id.fl_retired_subjects);
        failedSubjectsBar = itemView.findViewById(R.id.fl_failed_subjects);
        approvedSubjectsText = itemView.findViewById(R.id.tv_approved_subjects);
        retiredSubjectsText = itemView.findViewById(R.id.tv_retired_subjects);
        failedSubjectsText = itemView.findViewById(R.id.tv_failed_subjects);
        approvedCreditsBar = itemView.findViewById(R.id.fl_approved_credits);
        retiredCreditsBar = itemView.findViewById(R.id.fl_retired_credits);
        failedCreditsBar = itemView.findViewById(R.id.fl_failed_credits);
        approvedCreditsText = itemView.findViewById(R.id.tv_approved_credits);
        retiredCreditsText = itemView.findViewById(R.id.tv_retired_credits);
        failedCreditsText = itemView.findViewById(R.id.tv_failed_credits);
    }
}
