/*
 * Watches touches on the list without consuming them. On each touch down it finds the row under
 * the finger. For an item row, it records the item and position and gives them to an
 * ItemGestureListener. One GestureDetector, made on first use, then gets every event of that touch
 * and turns them into the listener's click calls. Touch up or cancel reports the release.
 */
package app.recycler.drag

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns touches on the rows of a DraggableAdapter into the listener's gestures. Header and footer
 * rows and touches outside any row are ignored; the touches still reach the list.
 */
class DragTouchListener<T>(private val listener: GestureListener<T>) :
    RecyclerView.SimpleOnItemTouchListener() {

    private val gestureListener = ItemGestureListener(listener)
    private var detector: GestureDetector? = null
    private var currentItem: T? = null
    private var currentPosition = RecyclerView.NO_POSITION

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            currentItem = null
            val child = rv.findChildViewUnder(e.x, e.y)
            @Suppress("UNCHECKED_CAST")
            val adapter = rv.adapter as? DraggableAdapter<T, *>
            val position = if (child == null) RecyclerView.NO_POSITION else rv.getChildAdapterPosition(child)
            if (adapter != null && position != RecyclerView.NO_POSITION) {
                val type = adapter.getItemViewType(position)
                if (type != DraggableAdapter.HEADER_ID && type != DraggableAdapter.FOOTER_ID) {
                    val item = adapter.getItemForPosition(position)
                    currentItem = item
                    currentPosition = position
                    gestureListener.setCurrent(item, position)
                }
            }
        }
        // A touch that began on a header, a footer or empty space leaves currentItem null, so its
        // later events are skipped until the next touch down.
        val item = currentItem ?: return false

        val gestureDetector = detector ?: GestureDetector(rv.context, gestureListener).also { detector = it }
        gestureDetector.onTouchEvent(e)

        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            listener.onItemReleased(item, currentPosition)
        }
        return false
    }
}
