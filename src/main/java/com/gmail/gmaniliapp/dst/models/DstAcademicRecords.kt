package com.gmail.gmaniliapp.dst.models

data class DstAcademicRecords(
    var stats: DstAcademicRecordsStats,
    val quarters: MutableList<DstQuarter>
) {
    /**
     * The quarters' names, in the order of quarters.
     */
    fun getQuartersName(): List<String> = quarters.map { it.name }
}
