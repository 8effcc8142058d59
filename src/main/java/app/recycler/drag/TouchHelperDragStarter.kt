/*
 * Hands a drag started from a holder's handle to ItemTouchHelper, which then tracks the drag.
 */
package app.recycler.drag

import androidx.recyclerview.widget.ItemTouchHelper

class TouchHelperDragStarter(private val touchHelper: ItemTouchHelper) :
    DraggableAdapter.DragStartListener<Any> {

    override fun onDragStarted(viewHolder: DraggableViewHolder<Any>) {
        touchHelper.startDrag(viewHolder)
    }
}
