/*
 * Holds one subject's credits, grade, status and prerequisite codes, and shows in a pensum list as
 * an item row, unlike quarter headers.
 */
package com.gmail.gmaniliapp.dst.models

import com.gmail.gmaniliapp.data.models.PensumItem

data class DstSubject(
    var id: Int = -1,
    var code: String,
    var name: String,
    var credits: Int,
    var grade: Int,
    var status: String,
    var requirements: List<String> = emptyList()
) : PensumItem {

    override fun getType(): PensumItem.SolnoniaItemType {
        return PensumItem.SolnoniaItemType.ITEM;
    }
}
