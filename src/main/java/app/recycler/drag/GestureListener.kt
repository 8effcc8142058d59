package app.recycler.drag

/**
 * Gestures on a list item, with the item and its adapter position. Each returns whether the
 * gesture was handled; the defaults handle nothing.
 */
interface GestureListener<T> {

    fun onItemClick(item: T, position: Int): Boolean = false

    fun onItemDoubleClick(item: T, position: Int): Boolean = false

    fun onItemLongClick(item: T, position: Int): Boolean = false

    /**
     * The finger left the item (touch up or cancel).
     */
    fun onItemReleased(item: T, position: Int) {
    }
}
