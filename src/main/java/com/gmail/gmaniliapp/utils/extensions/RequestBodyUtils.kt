/*
 * Writes a request body into an in-memory buffer and returns its bytes read as UTF-8 text, or an
 * empty string when the body is null.
 */
package com.gmail.gmaniliapp.utils.extensions

import java.io.IOException
import okhttp3.RequestBody
import okio.Buffer

@Throws(IOException::class)
fun bodyToString(requestBody: RequestBody?): String {
    return if (requestBody == null) "" else Buffer().let {
        requestBody.writeTo(it)
        val string = it.readUtf8()
        it.close()
        string
    }
}
