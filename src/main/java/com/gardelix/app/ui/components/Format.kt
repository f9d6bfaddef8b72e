/*
 * Turns raw numbers and ISO-8601 offset timestamps into short Russian display strings. Every date
 * function parses through the private helper, which returns null on bad input, so null or
 * malformed text yields an empty string rather than an exception. Converted times are shown in the
 * device's default zone.
 */
package com.gardelix.app.ui.components

import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** ——— форматирование ——— */

fun formatDuration(seconds: Double): String {
    // Fractions are truncated and negatives clamp to zero, so 125.9 gives 2:05.
    val sec = seconds.toInt().coerceAtLeast(0)
    return "%d:%02d".format(sec / 60, sec % 60)
}

fun formatCount(n: Int): String = when {
    n < 1_000 -> n.toString()
    // The ru locale uses a comma separator, so 1000 first renders as 1,0K and the replace trims it
    // to 1K, while 1500 stays 1,5K.
    n < 10_000 -> String.format(Locale("ru"), "%.1fK", n / 1000.0).replace(",0K", "K")
    // Integer division drops the fraction, so 15999 shows as 15K.
    n < 1_000_000 -> "${n / 1000}K"
    else -> String.format(Locale("ru"), "%.1fM", n / 1_000_000.0).replace(",0M", "M")
}

fun plural(n: Int, one: String, few: String, many: String): String {
    val m10 = n % 10
    val m100 = n % 100
    return when {
        // For example, 21 takes one, while 11 takes many because m100 is 11; 23 takes few, while
        // 13 falls through to many.
        m10 == 1 && m100 != 11 -> one
        m10 in 2..4 && (m100 < 12 || m100 >= 15) -> few
        else -> many
    }
}

private fun parse(iso: String): OffsetDateTime? =
    try {
        OffsetDateTime.parse(iso)
    } catch (_: Throwable) {
        null
    }

/** «5 мин назад» / «вчера» / «3 июл»… */
fun formatRelative(iso: String?): String {
    if (iso == null) return ""
    val date = parse(iso) ?: return ""
    val now = OffsetDateTime.now()
    // Minutes count from the parsed instant to now, so a future time gives a negative value that
    // lands in the first branch.
    val min = Duration.between(date, now).toMinutes()
    return when {
        min < 1 -> "только что"
        min < 60 -> "$min мин назад"
        min < 24 * 60 -> "${min / 60} ч назад"
        min < 2 * 24 * 60 -> "вчера"
        date.year == now.year ->
            date.atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("d MMM", Locale("ru")))
        else ->
            date.atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale("ru")))
    }
}

/** «12 июля 2026» */
fun formatDate(iso: String?): String {
    if (iso == null) return ""
    val date = parse(iso) ?: return ""
    return date.atZoneSameInstant(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("ru")))
}

/** «ЧЧ:ММ» в системной зоне. */
fun formatTime(iso: String?): String {
    if (iso == null) return ""
    val date = parse(iso) ?: return ""
    return date.atZoneSameInstant(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("HH:mm"))
}

fun parseInstant(iso: String?): OffsetDateTime? = iso?.let { parse(it) }
