package com.gmail.gmaniliapp.dst.models

/**
 * A login form for the DST server at url.
 */
data class AuthRequest(
    val usbId: String,
    val password: String,
    val url: String
)
