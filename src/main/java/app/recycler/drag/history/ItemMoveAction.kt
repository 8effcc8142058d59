package app.recycler.drag.history

import app.recycler.drag.Action

/**
 * A drag of an item from one list index to another; performing it moves the item there.
 */
class ItemMoveAction<T>(val fromPosition: Int, val toPosition: Int, val headerEnabled: Boolean) : Action<T> {

    override fun perform(callback: DragCallback<T>): Boolean {
        val items = callback.getAllItems()
        if (fromPosition !in items.indices || toPosition !in items.indices) return false
        items.add(toPosition, items.removeAt(fromPosition))
        return true
    }
}
