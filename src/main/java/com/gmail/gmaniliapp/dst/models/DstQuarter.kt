/*
 * Holds one quarter's dates, grades, status and subjects, and shows in a pensum list as a header
 * row.
 */
package com.gmail.gmaniliapp.dst.models

import com.gmail.gmaniliapp.data.models.PensumItem
import java.util.Date

data class DstQuarter(
    var name: String,
    var startDate: Date,
    var endDate: Date,
    var grade: Double,
    var gradeSum: Double,
    val status: Int,
    var toKeep: Boolean = false,
    val subjects: List<DstSubject> = emptyList()
): PensumItem, Comparable<DstQuarter> {
    override fun getType(): PensumItem.SolnoniaItemType {
        return PensumItem.SolnoniaItemType.HEADER
    }

    /**
     * Sorting uses startDate alone, so quarters that start together compare equal.
     */
    override fun compareTo(other: DstQuarter): Int {
        return this.startDate.compareTo(other.startDate)
    }
}
