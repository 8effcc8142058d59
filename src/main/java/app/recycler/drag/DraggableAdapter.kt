/*
 * Backs a RecyclerView with an item list plus optional header and footer rows, drag reordering
 * started from a handle, click actions and an empty-state view. Adapter positions become list
 * indices through calculatePosition. A drag is a run of moveItem calls that reorder the list live.
 * endDrag then reports and records the whole move once. Replacing the items or detaching clears
 * that history.
 */
package app.recycler.drag

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.recycler.drag.history.DragCallback
import app.recycler.drag.history.ItemClickAction
import app.recycler.drag.history.ItemMoveAction
import app.recycler.drag.util.HeaderOffset
import app.recycler.drag.util.HistoryStack
import java.util.Collections
import kotlin.math.abs
import kotlin.math.sign

abstract class DraggableAdapter<T, K : DraggableViewHolder<T>> : RecyclerView.Adapter<K>(), DragCallback<T> {

    /**
     * Item being dragged, set by the first moveItem of a drag and reset by endDrag; null means no
     * drag is in progress.
     */
    private var draggedItem: T? = null
    private var dragFromPosition = 0
    /**
     * Latest list index the dragged item moved to, or NO_POSITION when no move is waiting for
     * endDrag.
     */
    private var dragTargetPosition = RecyclerView.NO_POSITION
    private var dragEnabled = false
    private var headerEnabled = false
    private var footerEnabled = false

    private val history = HistoryStack<Action<T>>(1)
    private var dragStartListener: DragStartListener<T>? = null
    private var dragListener: ItemEventListener<T>? = null

    /**
     * Backing list; getAllItems hands out this same instance, so changes made through it alter the
     * adapter without any notify call.
     */
    private val items: MutableList<T> = ArrayList()

    private val emptyStateObserver = EmptyStateObserver()

    /**
     * Keeps the empty-state observer registered only while the list is in a window; the flag
     * prevents a double register or unregister, which RecyclerView rejects with an exception.
     */
    private val attachStateListener = object : View.OnAttachStateChangeListener {
        private var attached = false

        override fun onViewAttachedToWindow(v: View) {
            if (!attached) {
                attached = true
                registerAdapterDataObserver(emptyStateObserver)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            if (attached) {
                attached = false
                unregisterAdapterDataObserver(emptyStateObserver)
            }
            clearHistory()
        }
    }

    fun setDragStartListener(listener: DragStartListener<T>) {
        this.dragStartListener = listener
    }

    fun setDragListener(listener: ItemEventListener<T>) {
        this.dragListener = listener
    }

    fun setEmptyView(emptyView: View?) {
        emptyStateObserver.emptyView = emptyView
    }

    fun setEmptyStateListener(listener: EmptyStateListener?) {
        emptyStateObserver.listener = listener
    }

    /**
     * Always rebinds every row so each holder shows or hides its drag handle; the header and
     * footer setters below rebind only on a real change.
     */
    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
        notifyDataSetChanged()
    }

    fun setHeaderEnabled(headerEnabled: Boolean) {
        if (this.headerEnabled != headerEnabled) {
            this.headerEnabled = headerEnabled
            notifyDataSetChanged()
        }
    }

    fun setFooterEnabled(footerEnabled: Boolean) {
        if (this.footerEnabled != footerEnabled) {
            this.footerEnabled = footerEnabled
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            shouldDrawHeader(position) -> HEADER_ID
            shouldDrawFooter(position) -> FOOTER_ID
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Example: three items with both header and footer give five rows; with only one of them,
     * four.
     */
    override fun getItemCount(): Int {
        return when {
            headerEnabled && footerEnabled -> items.size + 2
            !headerEnabled && !footerEnabled -> items.size
            else -> items.size + 1
        }
    }

    /**
     * Sets up only the drag handle; it runs through the payload overload's superclass call, so
     * header and footer rows never reach it.
     */
    override fun onBindViewHolder(holder: K, position: Int) {
        val dragHandle = holder.dragHandle
        if (dragHandle != null) {
            if (dragEnabled && holder.canDrag()) {
                holder.showDragHandle()
                dragHandle.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        // Starts the drag on finger down and returns false so the touch is not
                        // consumed.
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            dragStartListener?.onDragStarted(holder)
                        }
                        return false
                    }
                })
            } else {
                holder.hideDragHandle()
            }
        }
    }

    override fun onBindViewHolder(holder: K, position: Int, payloads: MutableList<Any>) {
        val viewType = getItemViewType(position)
        // Header and footer rows get neither bindItem nor the drag-handle setup.
        if (viewType != HEADER_ID && viewType != FOOTER_ID) {
            holder.bindItem(getItemForPosition(position))
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        emptyStateObserver.setRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(attachStateListener)
        // A list already in its window gets no attach event, so the observer is registered now.
        if (recyclerView.isAttachedToWindow) attachStateListener.onViewAttachedToWindow(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        emptyStateObserver.setRecyclerView(null)
        recyclerView.removeOnAttachStateChangeListener(attachStateListener)
        clearHistory()
    }

    open fun setItems(data: List<T>) {
        setItemsWithDiff(data, null)
    }

    fun setItemsWithDiff(data: List<T>, diffCallback: DiffUtil.Callback?) {
        if (diffCallback == null) {
            replaceItems(data)
            notifyDataSetChanged()
        } else {
            // The diff is computed before the list is swapped, so a callback that reads this
            // adapter's items still sees the old contents.
            val result = DiffUtil.calculateDiff(diffCallback)
            replaceItems(data)
            result.dispatchUpdatesTo(this)
        }
        // Recorded click and move positions refer to the old list, so they are dropped.
        clearHistory()
    }

    fun getItem(index: Int): T {
        return items[index]
    }

    fun getItemForPosition(position: Int): T {
        return items[calculatePosition(position)]
    }

    override fun onItemDismissed(position: Int) {
        notifyItemRemoved(position)
    }

    /**
     * The listener is told only when the recorded action reports it was performed, but the action
     * enters the history either way.
     */
    fun handleItemClick(position: Int) {
        val pos = calculatePosition(position)
        val item = getItem(pos)
        val actionPerformed = recordAction(pos)
        if (actionPerformed) {
            dragListener?.onItemClicked(item, pos)
        }
    }

    fun recordAction(position: Int): Boolean {
        val action: Action<T> = ItemClickAction(position, headerEnabled)
        val actionPerformed = action.perform(this)
        history.offer(action)
        return actionPerformed
    }

    override fun getAllItems(): MutableList<T> {
        return items
    }

    /**
     * Returns false and changes nothing when the target is a header or footer row.
     */
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        val viewType = getItemViewType(toPosition)
        if (viewType != HEADER_ID && viewType != FOOTER_ID) {
            var adaptedFromPosition = calculatePosition(fromPosition)
            val adaptedToPosition = calculatePosition(toPosition)

            // Only the first move of a drag fixes the source and the item; later moves just update
            // the target.
            if (draggedItem == null) {
                dragFromPosition = adaptedFromPosition
                draggedItem = getItem(adaptedFromPosition)
            }
            dragTargetPosition = adaptedToPosition

            // Moves spanning several positions are done one swap at a time
            val diff = toPosition - fromPosition
            // Example: a move from 1 to 4 swaps 1-2, 2-3 and 3-4, which carries the item to 4 and
            // shifts the ones between back by one, as notifyItemMoved reports; a single swap would
            // only exchange the two ends.
            if (abs(diff) > 1) {
                val direction = sign(diff.toDouble()).toInt()
                for (i in 0..<abs(diff)) {
                    val target = adaptedFromPosition + direction
                    Collections.swap(items, adaptedFromPosition, target)
                    adaptedFromPosition = target
                }
            } else {
                Collections.swap(items, adaptedFromPosition, adaptedToPosition)
            }

            notifyItemMoved(fromPosition, toPosition)
            return true
        } else {
            return false
        }
    }

    /**
     * Reports a finished drag once, from where it began to where it ended, and records it; does
     * nothing if no move happened since the last call.
     */
    fun endDrag() {
        val draggedItem = draggedItem
        if (draggedItem != null && dragTargetPosition != RecyclerView.NO_POSITION) {
            dragListener?.onItemMoved(draggedItem, dragFromPosition, dragTargetPosition)
            history.offer(ItemMoveAction(dragFromPosition, dragTargetPosition, headerEnabled))
            this.draggedItem = null
            dragTargetPosition = RecyclerView.NO_POSITION
        }
    }

    override fun onViewRecycled(holder: K) {
        if (holder.isRecyclable) {
            holder.onReleased()
        }
    }

    private fun replaceItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
    }

    /**
     * Turns an adapter position into a list index using the offset HeaderOffset gives for the
     * current header state.
     */
    private fun calculatePosition(position: Int): Int {
        return position + HeaderOffset.offset(headerEnabled)
    }

    private fun clearHistory() {
        history.clear()
    }

    private fun shouldDrawHeader(position: Int): Boolean {
        return headerEnabled && position == 0
    }

    /**
     * The footer sits right after the last item: with three items and a header it is at position
     * 4.
     */
    private fun shouldDrawFooter(position: Int): Boolean {
        val footerIndex = items.size + (if (headerEnabled) 1 else 0)
        return footerEnabled && position == footerIndex
    }

    interface DragStartListener<T> {
        fun onDragStarted(holder: DraggableViewHolder<T>)
    }

    interface ItemEventListener<T> {
        fun onItemMoved(item: T, fromPosition: Int, toPosition: Int)

        fun onItemClicked(item: T, position: Int)
    }

    /**
     * View types for header and footer rows, kept apart from the default type 0 that
     * super.getItemViewType gives item rows.
     */
    companion object {
        const val HEADER_ID: Int = 456789
        const val FOOTER_ID: Int = 456790
    }
}
