package app.recycler.drag

import app.recycler.drag.history.DragCallback

/**
 * A user action on the list, kept in the adapter's history.
 */
interface Action<T> {

    /**
     * Returns whether the action could be done on the callback's items.
     */
    fun perform(callback: DragCallback<T>): Boolean
}
