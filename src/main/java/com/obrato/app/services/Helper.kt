package com.obrato.app.services

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.os.Build
import android.text.format.DateUtils
import java.time.Duration
import java.time.Instant
import kotlin.math.log2

/**
 * getPackageInfo without the deprecation of the int flags overload on Android 13 and newer.
 * Throws NameNotFoundException like the platform call when the package is not installed.
 */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // On Android 13 and newer, PackageInfoFlags takes a long; widening the Int keeps every
        // flag bit.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        // Below Android 13 the int overload is the only one, so its deprecation warning is
        // suppressed.
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }

/**
 * SQLite stores booleans as integers; any value other than 0 counts as true.
 */
fun Int.toBoolean(): Boolean = this != 0

/**
 * Up to two initials of a name, from its first and last word, e.g. "Erika Muster" gives "EM" and
 * "Erika" gives "E". A blank name gives "".
 */
fun initials(name: String): String {
    // The filter drops the single "" that split yields for an empty string, so a blank name gives
    // no words. E.g. "  Erika   Muster " gives ["Erika", "Muster"].
    val words = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) {
        return ""
    }
    // Code points rather than chars, so a leading emoji or other surrogate pair stays whole.
    fun initial(word: String) = String(Character.toChars(word.codePointAt(0))).uppercase()
    // Middle words are skipped, e.g. "Anna Maria Muster" gives "AM".
    return if (words.size == 1) initial(words[0]) else initial(words[0]) + initial(words.last())
}

/**
 * Notification ID of a chat, derived from its JID so every chat keeps one notification that new
 * messages replace. The sign bit is cleared, so it never equals the summary's fixed ID -1.
 */
fun jidToID(jid: String): Int = jid.hashCode() and Int.MAX_VALUE

/**
 * Time of a chat message as shown in its bubble: only the time for today, otherwise date and
 * time, with the year only when it is not the current one. 12 or 24 hours follow the device
 * setting.
 */
fun readableTimestamp(context: Context, time: Instant): String {
    val millis = time.toEpochMilli()
    // isToday compares against the device's local date, not UTC.
    val flags = if (DateUtils.isToday(millis)) {
        DateUtils.FORMAT_SHOW_TIME
    } else {
        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
    }
    return DateUtils.formatDateTime(context, millis, flags)
}

/**
 * The span between two instants in words of the app's locale, in days, hours and minutes, e.g.
 * "2 days, 3 hours, 5 minutes". Zero parts are left out; seconds are dropped, and the order of
 * the two instants does not matter.
 */
fun timeBetween(context: Context, from: Instant, to: Instant): String {
    val duration = Duration.between(from, to).abs()
    val days = duration.toDays()
    // For example, 27 h 5 min 30 s gives days 1, hours 3 and minutes 5; the truncating divisions
    // drop the seconds.
    val hours = duration.toHours() % 24
    val minutes = duration.toMinutes() % 60

    val measures = mutableListOf<Measure>()
    if (days > 0) measures.add(Measure(days, MeasureUnit.DAY))
    if (hours > 0) measures.add(Measure(hours, MeasureUnit.HOUR))
    // Under one minute still reads as "0 minutes" rather than an empty string.
    if (minutes > 0 || measures.isEmpty()) measures.add(Measure(minutes, MeasureUnit.MINUTE))

    // The first locale of the configuration is used, so the words follow the app's locale.
    return MeasureFormat
        .getInstance(context.resources.configuration.locales[0], MeasureFormat.FormatWidth.WIDE)
        .formatMeasures(*measures.toTypedArray())
}

/**
 * Map zoom at which a circle of the given radius in meters fits a 256 dp map. At zoom z, 256 dp
 * span 40075 km / 2^z at the equator, and the diameter is given half of that, so the circle still
 * fits where the span in meters shrinks with latitude, down to half of it at 60°.
 */
fun zoomLevel(radius: Float): Float {
    // The floor of 1 m keeps the span positive, so log2 stays finite for a radius of 0 or less.
    // The span is the diameter doubled, e.g. radius 500 m gives span 2000 m and zoom
    // log2(40075016.686 / 2000) ≈ 14.29.
    val span = radius.coerceAtLeast(1f) * 4.0
    // The result is clamped to 0..21. A very large radius would otherwise give a negative zoom,
    // e.g. span 80000 km gives log2(0.5) = -1.
    return log2(EARTH_CIRCUMFERENCE_METERS / span).toFloat().coerceIn(0f, 21f)
}

/**
 * Equatorial circumference of the earth in meters.
 */
private const val EARTH_CIRCUMFERENCE_METERS = 40_075_016.686
