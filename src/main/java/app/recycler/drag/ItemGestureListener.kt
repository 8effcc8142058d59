/*
 * Adapts GestureDetector callbacks to a GestureListener for one item at a time. setCurrent must
 * name the item before a gesture fires, and every callback is skipped until it has. Double taps
 * and confirmed single taps return the listener's answer; long presses return nothing.
 */
package app.recycler.drag

import android.view.GestureDetector
import android.view.MotionEvent

internal class ItemGestureListener<T>(private val listener: GestureListener<T>) :
    GestureDetector.SimpleOnGestureListener() {

    private var currentItem: T? = null
    private var currentPosition = 0

    fun setCurrent(item: T, position: Int) {
        currentItem = item
        currentPosition = position
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val item = currentItem ?: return false
        return listener.onItemDoubleClick(item, currentPosition)
    }

    override fun onLongPress(e: MotionEvent) {
        val item = currentItem ?: return
        listener.onItemLongClick(item, currentPosition)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val item = currentItem ?: return false
        return listener.onItemClick(item, currentPosition)
    }
}
