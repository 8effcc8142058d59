/*
 * Holds the title, subtitle and image views of one onboarding page, found once by id at creation.
 * If the layout lacks one of these ids, that field is null.
 */
package app.solnonia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

/**
 * Views of one onboarding page.
 */
public class OnBoardingViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final TextView subtitle;
    public final ImageView image;

    public OnBoardingViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tv_title);
        subtitle = itemView.findViewById(R.id.tv_subtitle);
        image = itemView.findViewById(R.id.iv_image);
    }
}
