package com.gmail.gmaniliapp.utils.extensions

import com.gmail.gmaniliapp.utils.AppLocale
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import kotlin.math.floor

// Formatters are cached per pattern and time zone
private val formatCache = HashMap<Pair<String, String>, SimpleDateFormat>()

fun Date.format(format: String, zone: TimeZone = TimeZone.getTimeZone("GMT")): String? {
    val formatter = formatCache[format to zone.id] ?: SimpleDateFormat(format, AppLocale.venezuelaLocale).also {
        it.timeZone = zone
        formatCache[format to zone.id] = it
    }
    // A formatting failure returns null rather than throwing.
    return runCatching { formatter.format(this) }.getOrNull()
}

fun String.parse(format: String, zone: TimeZone = TimeZone.getTimeZone("GMT")): Date? {
    val formatter = formatCache[format to zone.id] ?: SimpleDateFormat(format, AppLocale.venezuelaLocale).also {
        it.timeZone = zone
        formatCache[format to zone.id] = it
    }
    // Unparseable input returns null rather than throwing.
    return runCatching { formatter.parse(this) }.getOrNull()
}

fun roundToFiveDecimals(value: Double): Double {
    val factor = 100000
    // floor rounds toward negative infinity: 1.234567 gives 1.23456, -1.234567 gives -1.23457.
    // The decimal form is multiplied, so 0.29, held a little below itself in binary, stays 0.29
    // rather than 0.28999.
    return floor(BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(factor.toLong())).toDouble()) / factor
}

/**
 * Removes inner whitespace too, so "a b\tc" becomes "abc".
 */
fun String.trimAll(): String = this.replace(Regex("\\s+"), "")
