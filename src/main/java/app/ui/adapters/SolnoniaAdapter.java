/*
 * Binds a draggable pensum list of quarter headers and subject cards, and drives two interactions
 * on the cards. Selecting a subject through toggleSelection outlines it, its requirements and the
 * subjects that require it, and dims the rest. toggleGrade cycles a subject's grade and writes it
 * to SolnoniaDatabase. Headers map a numeric quarter name to a term label and an icon. Binding the
 * item at position 1 posts a guide overlay, whose view is kept in activeShowcase for dismissGuide.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.SolnoniaDatabase;
import com.gmail.gmaniliapp.data.models.PensumItem;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;

import app.solnonia.ui.SolnoniaHeaderHolder;
import app.solnonia.ui.SolnoniaItemViewHolder;
import materialintro.shape.FocusType;
import materialintro.shape.ShapeType;
import app.recycler.drag.DraggableAdapter;
import app.recycler.drag.DraggableViewHolder;
import materialintro.MaterialIntroConfiguration;
import materialintro.view.MaterialIntroView;

public class SolnoniaAdapter extends DraggableAdapter<PensumItem, DraggableViewHolder<PensumItem>> {

    private final Activity activity;

    /**
     * Last guide overlay shown; null until position 1 is first bound.
     */
    private MaterialIntroView activeShowcase;
    /**
     * Currently selected subject or null. Its presence changes how every subject row is drawn.
     */
    private DstSubject selectedSubject;

    private final Drawable[] quarterIcons;

    public SolnoniaAdapter(Activity activity) {
        super();

        this.activity = activity;

        final Resources resources = activity.getResources();
        // Five icons, one per group of three quarters, indexed 0 to 4 by bindHeader.
        quarterIcons = new Drawable[]{
                resources.getDrawable(R.drawable.ic_one_circle),
                resources.getDrawable(R.drawable.ic_two_circle),
                resources.getDrawable(R.drawable.ic_three_circle),
                resources.getDrawable(R.drawable.ic_four_circle),
                resources.getDrawable(R.drawable.ic_five_circle),
        };
    }

    private boolean isSelected(DstSubject subject) {
        // Reference comparison: an equal but distinct DstSubject instance does not count as
        // selected.
        return selectedSubject != null && selectedSubject == subject;
    }

    private void bindHeader(final SolnoniaHeaderHolder headerHolder, DstQuarter quarter) {
        // The quarter name must parse as an integer, otherwise parseInt throws
        // NumberFormatException.
        final int quarterIndex = Integer.parseInt(quarter.getName());
        final String quarterText;

        // The term label repeats every three quarters: 1 gives Sep-Dic, 2 Ene-Mar, 3 Abr-Jul, and
        // 4 starts again with Sep-Dic. A negative remainder from a negative index falls to the
        // default case.
        switch (quarterIndex % 3) {
            case 0:
                quarterText = "Abr-Jul";
                break;

            case 1:
                quarterText = "Sep-Dic";
                break;

            default:
                quarterText = "Ene-Mar";
                break;
        }

        headerHolder.quarterText.setText(quarterText);

        // Each icon covers three quarters, so quarter 5 uses the second icon and 14 the fifth.
        // Outside 1 to 15 no icon is set, and the holder keeps whatever it showed before.
        if (1 <= quarterIndex && quarterIndex <= 3) {
            headerHolder.quarterIcon.setImageDrawable(quarterIcons[0]);
        } else if (4 <= quarterIndex && quarterIndex <= 6) {
            headerHolder.quarterIcon.setImageDrawable(quarterIcons[1]);
        } else if (7 <= quarterIndex && quarterIndex <= 9) {
            headerHolder.quarterIcon.setImageDrawable(quarterIcons[2]);
        } else if (10 <= quarterIndex && quarterIndex <= 12) {
            headerHolder.quarterIcon.setImageDrawable(quarterIcons[3]);
        } else if (13 <= quarterIndex && quarterIndex <= 15) {
            headerHolder.quarterIcon.setImageDrawable(quarterIcons[4]);
        }
    }

    private void bindSubject(final SolnoniaItemViewHolder itemHolder, DstSubject subject) {
        itemHolder.getCodeText().setText(subject.getCode());
        itemHolder.getNameText().setText(subject.getName());
        itemHolder.getCreditsText().setText(
                activity.getString(R.string.credits_placeholder, String.valueOf(subject.getCredits())));

        // With a selection active, rows related to it keep full opacity and get an outline, and
        // unrelated rows are dimmed. Relations are matched by subject code against each side's
        // requirement list.
        if (selectedSubject != null) {
            // -1 marks that no relation was found.
            int colorToUse = -1;

            if (isSelected(subject)) {
                // The selected subject itself takes the accent color. It is checked first, so it
                // wins over any requirement match.
                colorToUse = activity.getResources().getColor(R.color.accent_color);
            } else if (selectedSubject.getRequirements().contains(subject.getCode())) {
                // Color failed
                colorToUse = activity.getResources().getColor(R.color.failed_color_dark);
            } else if (subject.getRequirements().contains(selectedSubject.getCode())) {
                // Color approved
                colorToUse = activity.getResources().getColor(R.color.approved_color_dark);
            }

            if (colorToUse != -1) {
                itemHolder.itemView.setAlpha(1f);
                itemHolder.getCardContainer().setStrokeColor(colorToUse);
            } else {
                itemHolder.itemView.setAlpha(0.2f);
                itemHolder.getCardContainer().setStrokeColor(activity.getResources().getColor(R.color.transparent));
            }
        } else {
            // With no selection, alpha and outline are reset, since a recycled holder may still
            // carry them from an earlier selection.
            itemHolder.itemView.setAlpha(1f);
            itemHolder.getCardContainer().setStrokeColor(activity.getResources().getColor(R.color.transparent));
        }

        // The bar follows the stored grade: 0 is neutral, 1 is failed, and any other value, such
        // as the 3 set by toggleGrade, counts as approved.
        if (subject.getGrade() == 0) {
            // Neutral color
            itemHolder.getDividerBar().setBackgroundColor(activity.getResources().getColor(R.color.primary_color));
        } else if (subject.getGrade() == 1) {
            // Failed
            itemHolder.getDividerBar().setBackgroundColor(activity.getResources().getColor(R.color.failed_color_dark));
        } else {
            // Approved
            itemHolder.getDividerBar().setBackgroundColor(activity.getResources().getColor(R.color.approved_color_dark));
        }
    }

    private void showGuide(SolnoniaItemViewHolder holder) {
        MaterialIntroConfiguration config = new MaterialIntroConfiguration();
        // The overlay appears after 300 ms and fades over 300 ms, outlining the whole target row.
        config.setDelayMillis(300L);
        config.setFadeAnimationDurationMillis(300L);
        config.setFocusType(FocusType.ALL);
        config.setInfoText(activity.getString(R.string.solnonia_guide));
        config.setInfoTextTypeface(Typeface.DEFAULT_BOLD);
        config.setHelpIconColor(activity.getResources().getColor(R.color.primary_color));
        config.setDotIconColor(activity.getResources().getColor(R.color.primary_color_light));
        config.setShapeType(ShapeType.RECTANGLE);
        config.setTargetView(holder.itemView);
        config.setViewId("solnonia_guide");
        activeShowcase = new MaterialIntroView(activity);
        activeShowcase.withConfig(config);
        activeShowcase.show(activity);
    }

    @Override
    public void onBindViewHolder(DraggableViewHolder<PensumItem> holder, int position) {
        // Headers bind only their label and icon; super.onBindViewHolder is called only for
        // subject rows.
        if (holder instanceof SolnoniaHeaderHolder) {
            bindHeader((SolnoniaHeaderHolder) holder, (DstQuarter) getItemForPosition(position));
        } else if (holder instanceof SolnoniaItemViewHolder) {
            final SolnoniaItemViewHolder itemHolder = (SolnoniaItemViewHolder) holder;
            bindSubject(itemHolder, (DstSubject) getItemForPosition(position));

            // The guide targets the row at position 1. It is posted so it runs after the current
            // layout, and it is posted again each time that position is rebound, which replaces
            // activeShowcase.
            if (position == 1) {
                itemHolder.itemView.post(() -> showGuide(itemHolder));
            }

            super.onBindViewHolder(itemHolder, position);
        }
    }

    public void dismissGuide() {
        // Does nothing when no guide has been shown.
        if (activeShowcase != null) {
            activeShowcase.dismiss();
            activeShowcase.setPerformClick(true);
            activeShowcase.removeMaterialView();
        }
    }

    @NonNull
    @Override
    public DraggableViewHolder<PensumItem> onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Only the ITEM type gets a subject card; every other view type gets the header layout.
        if (type == PensumItem.SolnoniaItemType.ITEM.ordinal()) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_solnonia_item, parent, false);
            return new SolnoniaItemViewHolder(v);
        }

        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_solnonia_header, parent, false);
        return new SolnoniaHeaderHolder(v);
    }

    public void toggleSelection(DstSubject subject) {
        // Selecting the already selected subject clears the selection; any other subject replaces
        // it.
        if (isSelected(subject)) {
            selectedSubject = null;
        } else {
            selectedSubject = subject;
        }

        // Every row's outline and alpha depend on the selection, so the whole list is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A positive type from the base class takes precedence. Otherwise the item's own type
        // ordinal is used, which is what onCreateViewHolder compares against.
        final int viewType = super.getItemViewType(position);
        if (viewType > 0) return viewType;

        return getItem(position).getType().ordinal();
    }

    public void toggleGrade(int position) {
        // Headers and any other non-subject position are ignored.
        if (!(getItemForPosition(position) instanceof DstSubject)) return;

        final DstSubject subject = (DstSubject) getItemForPosition(position);
        // Grades cycle from 0 to 3 to 1 and back to 0; any other stored value, such as 2, resets
        // to 0.
        if (subject.getGrade() == 0) {
            // Approved
            subject.setGrade(3);
        } else if (subject.getGrade() == 3) {
            // Failed
            subject.setGrade(1);
        } else {
            subject.setGrade(0);
        }

        // The row is redrawn before the write. The database is opened, updated and closed on each
        // toggle, on the calling thread.
        notifyItemChanged(position);

        final SolnoniaDatabase db = SolnoniaDatabase.getInstance(activity);
        db.open();
        db.updateSubjectGrade(subject);
        db.close();
    }

}
