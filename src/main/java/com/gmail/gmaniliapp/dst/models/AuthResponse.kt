package com.gmail.gmaniliapp.dst.models

/**
 * The login result; message holds the server's error text when it failed.
 */
data class AuthResponse(
    val isSuccessful: Boolean,
    val message: String
)
