/*
 * An open GestureListener with no body, so every method keeps the interface's default.
 */
package app.recycler.drag

open class DefaultDragListener<T> : GestureListener<T>
