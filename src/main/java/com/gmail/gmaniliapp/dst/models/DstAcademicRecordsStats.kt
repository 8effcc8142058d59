package com.gmail.gmaniliapp.dst.models

/**
 * Totals over all quarters; progress is the fraction of credits approved, 0 to 1.
 */
data class DstAcademicRecordsStats(
    val grade: Double,
    val subjects: Int,
    val credits: Int,
    val approvedSubjects: Int,
    val approvedCredits: Int,
    val retiredSubjects: Int,
    val retiredCredits: Int,
    val failedSubjects: Int,
    val failedCredits: Int,
    val progress: Double
)
