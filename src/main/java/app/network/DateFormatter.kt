package app.network

import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the database stores them (UTC "yyyy-MM-dd HH:mm:ss") and as the screens show them.
 */
object DateFormatter {
    private fun stored() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** A stored timestamp, or null when there is none or it cannot be read. */
    fun parseDateTime(text: String?): Date? = text?.let {
        try { stored().parse(it) } catch (e: ParseException) { null }
    }

    /** A "yyyy-MM-dd" date (the start of a stored timestamp too), or null. */
    fun parseDate(text: String?): Date? = text?.let {
        try { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it) } catch (e: ParseException) { null }
    }

    fun formatDateTime(date: Date?): String =
        date?.let { SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(it) } ?: ""

    fun formatDate(date: Date?): String =
        date?.let { SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(it) } ?: ""

    /** "5 minutes ago" and the like. */
    fun getRelativeTime(date: Date?): String =
        date?.let { DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString() } ?: ""
}
