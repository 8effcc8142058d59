/*
 * Receives whether the list is empty each time EmptyStateObserver rechecks it.
 */
package app.recycler.drag

interface EmptyStateListener {
    fun onEmptyStateChanged(isEmpty: Boolean)
}
