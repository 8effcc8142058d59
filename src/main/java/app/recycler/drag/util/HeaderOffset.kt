package app.recycler.drag.util

/**
 * What turns an adapter position into a list index: the header row takes position 0.
 */
object HeaderOffset {

    fun offset(headerEnabled: Boolean): Int {
        return if (headerEnabled) -1 else 0
    }
}
