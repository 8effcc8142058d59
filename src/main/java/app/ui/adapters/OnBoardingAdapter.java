/*
 * Binds a list of OnBoardingItem entries to views inflated from item_container_onboarding, setting
 * a title, subtitle and image for each position. It holds no state other than the list it was
 * given and sets no click handling.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.OnBoardingItem;

import app.solnonia.ui.OnBoardingViewHolder;

import java.util.List;

public class OnBoardingAdapter extends RecyclerView.Adapter<OnBoardingViewHolder> {

    private final List<OnBoardingItem> items;

    public OnBoardingAdapter(List<OnBoardingItem> items) {
        this.items = items;
    }

    @Override
    public OnBoardingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_container_onboarding, parent, false);

        return new OnBoardingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnBoardingViewHolder holder, int position) {
        OnBoardingItem item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        // Here getIcon is used as a resource id for setImageResource, unlike HomeAdapter, which
        // takes a drawable.
        holder.image.setImageResource(item.getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
