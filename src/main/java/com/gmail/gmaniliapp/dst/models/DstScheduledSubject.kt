/*
 * Holds one subject section with credits, status and its weekly schedule entries.
 */
package com.gmail.gmaniliapp.dst.models

data class DstScheduledSubject(
    val code: String,
    val section: Int,
    val name: String,
    val credits: Int,
    val status: String,
    val schedule: List<DstScheduleEntry>
)
