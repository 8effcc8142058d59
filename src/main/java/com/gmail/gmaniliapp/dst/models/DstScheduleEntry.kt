/*
 * Holds one weekly class slot: day, start, end and classroom.
 */
package com.gmail.gmaniliapp.dst.models

data class DstScheduleEntry(
    val dayOfWeek: Int,
    val startAt: Int,
    val endAt: Int,
    val classroom: String
)
