/*
 * Shows HomeItem entries as rows with a title, subtitle and icon, and passes a row tap to the
 * hosting activity's FragmentListener as the item's navigation id. The constructor throws
 * ClassCastException if the activity does not implement FragmentListener, so every tap has a
 * listener to call.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.HomeItem;

import app.solnonia.ui.HomeViewHolder;
import app.core.main.ui.interfaces.FragmentListener;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> {

    private final FragmentListener listener;

    private final List<HomeItem> items;

    public HomeAdapter(Activity activity, List<HomeItem> items) {
        if (activity instanceof FragmentListener) {
            this.listener = (FragmentListener) activity;
        } else {
            throw new ClassCastException("Context should be instance of FragmentListener");
        }

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        final HomeItem item = this.items.get(position);

        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        // The icon is taken as a drawable object, not a resource id.
        holder.icon.setImageDrawable(item.getIcon());

        // A new lambda is set on each bind and captures the item at this position, so a recycled
        // row navigates to its current item.
        holder.itemView.setOnClickListener(v -> listener.selectNavigationItem(item.getNavigationItemId()));
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.rv_home, parent, false);

        return new HomeViewHolder(view);
    }
}
