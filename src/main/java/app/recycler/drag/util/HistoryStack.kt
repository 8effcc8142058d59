package app.recycler.drag.util

/**
 * The last maxSize elements offered, newest on top; older ones are dropped.
 */
class HistoryStack<E>(private val maxSize: Int) {

    private val elements = ArrayDeque<E>()

    fun offer(element: E) {
        elements.addFirst(element)
        while (elements.size > maxSize) elements.removeLast()
    }

    fun clear() {
        elements.clear()
    }
}
