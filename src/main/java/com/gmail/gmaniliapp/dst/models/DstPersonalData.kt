package com.gmail.gmaniliapp.dst.models

/**
 * careerCode is -1 when no career is known.
 */
data class DstPersonalData(
    val careerCode: Int
)
