package com.gmail.gmaniliapp.dst.selector

import com.gmail.gmaniliapp.dst.models.AuthResponse
import pl.droidsonroids.jspoon.annotation.Selector

/**
 * The page answered to the login form: it shows an error box only when the login was refused.
 */
class DstAuthResponseSelector {

    @Selector(".errors")
    var error: String? = null

    fun toAuthResponse(): AuthResponse = AuthResponse(error == null, error ?: "")
}
