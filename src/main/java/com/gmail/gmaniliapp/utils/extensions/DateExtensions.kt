package com.gmail.gmaniliapp.utils.extensions

import com.gmail.gmaniliapp.utils.AppLocale
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import kotlin.math.floor

// Formatters are cached per pattern; the time zone of the first request for a pattern is kept
private val formatCache = HashMap<String, SimpleDateFormat>()

fun Date.format(format: String, zone: TimeZone = TimeZone.getTimeZone("GMT")): String? {
    // A call with a different zone still reuses the formatter cached for this pattern.
    val formatter = formatCache[format] ?: SimpleDateFormat(format, AppLocale.venezuelaLocale).also {
        it.timeZone = zone
        formatCache[format] = it
    }
    // A formatting failure returns null rather than throwing.
    return runCatching { formatter.format(this) }.getOrNull()
}

fun String.parse(format: String, zone: TimeZone = TimeZone.getTimeZone("GMT")): Date? {
    val formatter = formatCache[format] ?: SimpleDateFormat(format, AppLocale.venezuelaLocale).also {
        it.timeZone = zone
        formatCache[format] = it
    }
    // Unparseable input returns null rather than throwing.
    return runCatching { formatter.parse(this) }.getOrNull()
}

fun roundToFiveDecimals(value: Double): Double {
    val factor = 100000
    // floor rounds toward negative infinity: 1.234567 gives 1.23456, -1.234567 gives -1.23457.
    return floor(value * factor) / factor
}

/**
 * Removes inner whitespace too, so "a b\tc" becomes "abc".
 */
fun String.trimAll(): String = this.replace(Regex("\\s+"), "")
