/*
 * Pairs the USB id and password that App saves and reads back.
 */
package com.gmail.gmaniliapp.dst.models

data class DstCredentials(
    val usbId: String,
    val password: String
)
