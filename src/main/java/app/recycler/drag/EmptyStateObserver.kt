/*
 * Watches adapter changes and switches visibility between the RecyclerView and an optional empty
 * view, then tells the listener. It rechecks on full changes, inserts and removals, and whenever a
 * RecyclerView is set.
 */
package app.recycler.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class EmptyStateObserver : RecyclerView.AdapterDataObserver() {

    private var recyclerView: RecyclerView? = null
    var emptyView: View? = null
    var listener: EmptyStateListener? = null

    private fun updateEmptyState() {
        val rv = recyclerView ?: return
        val adapter = rv.adapter
        // A missing adapter counts as not empty, and header and footer rows count as items, so
        // they keep the list visible.
        val isEmpty = adapter != null && adapter.itemCount == 0
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rv.visibility = if (isEmpty) View.GONE else View.VISIBLE
        listener?.onEmptyStateChanged(isEmpty)
    }

    override fun onChanged() = updateEmptyState()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyState()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyState()

    fun setRecyclerView(rv: RecyclerView?) {
        recyclerView = rv
        updateEmptyState()
    }
}
