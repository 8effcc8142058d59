/*
 * Lets a list's rows be dragged and swiped through an ItemTouchHelper, which is set up only
 * through Builder. build() attaches the touch helper to the list, then gives the list's current
 * adapter a TouchHelperDragStarter and the drag setting. During a gesture, getMovementFlags
 * decides per holder what is allowed, and onMove and onSwiped change the adapter's items.
 * clearView tells the adapter the gesture is over. The adapter is read from the list on every call
 * instead of being kept.
 */
package app.recycler.drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Attaches an ItemTouchHelper to a list with a DraggableAdapter: rows whose holder allows it are
 * dragged from their handle (moves go to the adapter, one report per drag) or swiped away.
 */
class DragHelper private constructor(builder: Builder) : ItemTouchHelper.Callback() {

    private val recyclerView = builder.recyclerView
    private val dragEnabled = builder.dragEnabled
    private val swipeEnabled = builder.swipeEnabled
    private val scrollEnabled = builder.scrollEnabled
    private val spanCount = builder.spanCount

    val touchHelper = ItemTouchHelper(this)

    private fun adapter(): DraggableAdapter<Any, *>? {
        @Suppress("UNCHECKED_CAST")
        return recyclerView.adapter as? DraggableAdapter<Any, *>
    }

    /**
     * Holders that are not DraggableViewHolder, and header and footer rows, get no flags at all.
     * Drag directions follow spanCount: with 3 spans a row may move in all four directions, with 1
     * span only up and down.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder !is DraggableViewHolder<*> || viewHolder.itemViewType == DraggableAdapter.HEADER_ID ||
            viewHolder.itemViewType == DraggableAdapter.FOOTER_ID
        ) return 0
        // A grid can move its rows sideways too
        val dragFlags = if (!dragEnabled || !viewHolder.canDrag()) 0
        else if (spanCount > 1) ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // A swipe may go either way horizontally, but only when the builder enabled swipes and the
        // holder's canSwipe() allows it.
        val swipeFlags = if (swipeEnabled && viewHolder.canSwipe()) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * Drags start from the row's handle (TouchHelperDragStarter), not from a long press.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Both adapter positions go to the adapter. With no DraggableAdapter on the list, the move
        // is refused by returning false.
        return adapter()?.moveItem(viewHolder.adapterPosition, target.adapterPosition) ?: false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val adapter = adapter() ?: return
        val position = viewHolder.adapterPosition
        // getItemForPosition runs before remove, while the position still points at the swiped
        // item. After that, the adapter gets the old adapter position to update its rows.
        adapter.getAllItems().remove(adapter.getItemForPosition(position))
        adapter.onItemDismissed(position)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // onSelected runs only when a drag or swipe begins, not when the state goes back to idle.
        // clearView covers the end.
        if (viewHolder is DraggableViewHolder<*> && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.onSelected()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is DraggableViewHolder<*>) viewHolder.onClear()
        // endDrag is called after every finished gesture, including swipes and drags that moved
        // nothing.
        adapter()?.endDrag()
    }

    override fun interpolateOutOfBoundsScroll(
        recyclerView: RecyclerView,
        viewSize: Int,
        viewSizeOutOfBounds: Int,
        totalSize: Int,
        msSinceStartScroll: Long
    ): Int {
        // Returning 0 keeps the list still while a row is held past its edge. Otherwise the
        // default ItemTouchHelper scroll speed applies.
        if (!scrollEnabled) return 0
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll)
    }

    /**
     * Defaults: drag, swipe and edge scrolling on, one span.
     */
    class Builder(internal val recyclerView: RecyclerView) {
        internal var dragEnabled = true
        internal var swipeEnabled = true
        internal var scrollEnabled = true
        internal var spanCount = 1

        fun setDragEnabled(enabled: Boolean): Builder = apply { dragEnabled = enabled }

        fun setSwipeEnabled(enabled: Boolean): Builder = apply { swipeEnabled = enabled }

        /**
         * Whether the list scrolls when a row is dragged past its edge.
         */
        fun setScrollEnabled(enabled: Boolean): Builder = apply { scrollEnabled = enabled }

        fun setSpanCount(count: Int): Builder = apply { spanCount = count }

        /**
         * The list's adapter must be set first: its drag handles start this helper's drags.
         */
        fun build(): DragHelper {
            val helper = DragHelper(this)
            // The helper is attached before the adapter gets the drag starter, so a handle press
            // can start a drag as soon as build() returns.
            helper.touchHelper.attachToRecyclerView(recyclerView)
            val adapter = helper.adapter()
            // If the list has no adapter yet, no drag starter or drag setting is passed on here.
            if (adapter != null) {
                adapter.setDragStartListener(TouchHelperDragStarter(helper.touchHelper))
                adapter.setDragEnabled(dragEnabled)
            }
            return helper
        }
    }
}
