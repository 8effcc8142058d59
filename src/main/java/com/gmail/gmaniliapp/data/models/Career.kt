package com.gmail.gmaniliapp.data.models

/**
 * A career of the solnonia database, listed in the career dialog as "code - name".
 */
class Career(val code: String, val name: String) {

    override fun toString(): String {
        return "$code - $name"
    }
}
