/*
 * Lets destructuring declarations take a sixth, seventh and eighth element from any collection, in
 * its iteration order.
 */
package com.gmail.gmaniliapp.utils.extensions

operator fun <E> Collection<E>.component6(): E = elementAt(5)

operator fun <E> Collection<E>.component7(): E = elementAt(6)

operator fun <E> Collection<E>.component8(): E = elementAt(7)
