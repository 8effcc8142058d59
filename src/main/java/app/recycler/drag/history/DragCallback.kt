package app.recycler.drag.history

/**
 * What actions and the drag helper need from the adapter.
 */
interface DragCallback<T> {

    /**
     * The live list of items (list indices, no header or footer rows).
     */
    fun getAllItems(): MutableList<T>

    /**
     * Called with the adapter position of a row whose item was swiped away.
     */
    fun onItemDismissed(position: Int)
}
