package app.recycler.drag.history

import app.recycler.drag.Action

/**
 * A click on the item at a list index; done only when that index holds an item.
 */
class ItemClickAction<T>(val position: Int, val headerEnabled: Boolean) : Action<T> {

    override fun perform(callback: DragCallback<T>): Boolean {
        return position in callback.getAllItems().indices
    }
}
