/*
 * Base ItemTouchHelper callback that lets list items be swiped, but not dragged, in one direction
 * chosen at construction. Rows of type StatsViewHolder cannot be swiped. While an item slides, it
 * paints a rounded background in the delete colour with a delete icon behind it. attachTo keeps
 * the helper in the RecyclerView's tag, so calling it again detaches the old helper before
 * attaching a new one. Subclasses must still handle the completed swipe through onSwiped.
 */
package com.gmail.gmaniliapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.solnonia.ui.StatsViewHolder;

import com.gmail.gmaniliapp.R;

public abstract class SwipeCallback extends ItemTouchHelper.Callback {
    private Context context;
    private int swipeDirection;

    protected SwipeCallback(Context context, int swipeDirection) {
        this.context = context;
        this.swipeDirection = swipeDirection;
    }

    /**
     * Attaches a swipe helper for this callback to the list, in place of the one an earlier call
     * attached there, so one swipe is handled once.
     */
    public void attachTo(RecyclerView list) {
        // The list's tag is assumed to hold only an ItemTouchHelper; any other object stored there
        // would make this cast throw.
        if (list.getTag() != null) ((ItemTouchHelper) list.getTag()).attachToRecyclerView(null);
        ItemTouchHelper helper = new ItemTouchHelper(this);
        list.setTag(helper);
        helper.attachToRecyclerView(list);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe counts only after the item moves 70% of its width; a 400 px row needs 280 px.
        return 0.7f;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 turns off both drag and swipe for stats rows.
        if (viewHolder instanceof StatsViewHolder)
            return 0;

        final int dragFlags = 0;
        // Only ItemTouchHelper.LEFT or RIGHT get a background drawn; any other value hits the
        // default case in onChildDraw.
        final int swipeFlags = swipeDirection;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drag is disabled, so items are never reordered.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        int layoutHeight = itemView.getHeight();

        // Once the item is at rest and no longer held, no icon or coloured background is drawn.
        if (dX == 0 && !isCurrentlyActive) {
            drawDeleteBackground(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, false);
            return;
        }

        // Delete icon
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_delete);
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        // Centres the icon vertically, and uses the same gap from the side edge. For a 120 px row
        // and a 48 px icon, the margin is (120 - 48) / 2 = 36.
        int iconVerticalMargin = (layoutHeight - iconHeight) / 2;
        int iconHorizontalMargin = iconVerticalMargin;

        GradientDrawable background = new GradientDrawable();
        int iconTop = 0;
        int iconBottom = 0;
        int iconLeft = 0;
        int iconRight = 0;


        switch (swipeDirection) {
            case ItemTouchHelper.LEFT :
                // dX is negative on a left swipe, so the background spans the revealed strip. With
                // right = 1080 and dX = -300, it covers 780 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // Shrinks the icon to two thirds of its size. A 48 px icon becomes 32 px, with its
                // top at row top + (120 - 32) / 2 = 44 and its right edge 36 px in from the row's
                // right.
                int itemIconHeight = (iconHeight * 2) / 3;
                iconTop = itemView.getTop() + (layoutHeight - itemIconHeight) / 2;
                iconLeft = itemView.getRight() - iconHorizontalMargin - ((iconWidth * 2) / 3);
                iconRight = itemView.getRight() - iconHorizontalMargin;
                iconBottom = iconTop + itemIconHeight;
                break;

            case ItemTouchHelper.RIGHT:
                // dX is positive on a right swipe, so the strip grows from the left edge. Here the
                // icon keeps its full size.
                background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                iconTop = itemView.getTop() + iconVerticalMargin;
                iconBottom = iconTop + iconHeight;
                iconLeft = itemView.getLeft() + iconVerticalMargin;
                iconRight = itemView.getLeft() + iconHorizontalMargin + iconWidth;
                break;

            default:
                // Any other direction skips the coloured background and the icon.
                return;
        }
        // The background is rounded with the same radius as the card and filled with the delete
        // colour.
        float radius = context.getResources().getDimension(R.dimen.cardview_border_radius);
        background.setColor(context.getResources().getColor(R.color.delete_item_color));
        background.setCornerRadius(radius);
        background.draw(c);

        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        icon.draw(c);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Draws the rectangle with PorterDuff CLEAR, which erases those pixels to transparent instead
     * of painting a colour.
     */
    private void drawDeleteBackground(Canvas c, Float swipeAmount, Float top, Float right, Float bottom) {
        Paint translucentPainter = new Paint();
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        translucentPainter.setXfermode(porterDuffXfermode);
        c.drawRect(swipeAmount, top, right, bottom, translucentPainter);
    }
}
