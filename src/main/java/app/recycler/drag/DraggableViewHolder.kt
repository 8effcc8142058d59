/*
 * Base holder for DraggableAdapter rows. The adapter binds items through bindItem and shows or
 * hides dragHandle based on canDrag. Subclasses override the null handle, the swipe background and
 * whichever empty hooks they need.
 */
package app.recycler.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class DraggableViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open val dragHandle: View?
        get() = null

    open fun getRootView(): View {
        return this.itemView
    }

    fun showDragHandle() {
        if (dragHandle != null) {
            dragHandle!!.visibility = View.VISIBLE
        }
    }

    fun hideDragHandle() {
        if (dragHandle != null) {
            dragHandle!!.visibility = View.GONE
        }
    }

    open fun bindItem(item: T) {
        // nothing
    }

    open fun onSelected() {
        // nothing
    }

    open fun onClear() {
        // nothing
    }

    /**
     * DraggableAdapter calls this when the holder is recycled and is still recyclable.
     */
    open fun onReleased() {
        // nothing
    }

    abstract fun canDrag(): Boolean

    abstract fun canSwipe(): Boolean

    open val swipeBackground: View?
        get() = null
}
