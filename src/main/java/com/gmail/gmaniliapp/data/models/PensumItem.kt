package com.gmail.gmaniliapp.data.models

/**
 * A row of the solnonia: a quarter header or one of its subjects.
 */
interface PensumItem {

    fun getType(): SolnoniaItemType

    enum class SolnoniaItemType {
        HEADER,
        ITEM
    }
}
