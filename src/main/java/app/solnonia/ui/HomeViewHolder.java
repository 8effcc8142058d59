/*
 * Holds a home card's title, subtitle and icon views, found once by id when the holder is made, so
 * binding can set them without searching the layout again.
 */
package app.solnonia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;

/**
 * A card of the home grid.
 */
public class HomeViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;

    public HomeViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.tv_title);
        subtitle = itemView.findViewById(R.id.tv_subtitle);
        icon = itemView.findViewById(R.id.iv_icon);
    }
}
