package app.config

import android.content.Context
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats dates and times for display in the user's locale. */
object DateFormatter {

    /** [date] as the customer types dates (the locale's numeric pattern, or its long one when [long]). */
    @JvmStatic
    fun format(date: java.util.Date, long: Boolean): String =
        java.text.SimpleDateFormat(util.AppDateUtils.getLocalPattern(long), java.util.Locale.getDefault()).format(date)
    /** Medium date and short time in the locale of [context]; empty for no date. */
    @JvmStatic
    fun formatDateTime(context: Context, date: Date?): String = date?.let {
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, context.resources.configuration.locales[0]).format(it)
    } ?: ""

    /** How long from [from] to [to], in hours and minutes (e.g. "2 h 5 min"), counted in whole minutes. */
    @JvmStatic
    fun formatTimeDifference(from: Date, to: Date, context: Context): String {
        val minutes = Math.abs(to.time - from.time) / 60_000
        return context.getString(R.string.time_difference_format, minutes / 60, minutes % 60)
    }

    /** Short date and time in the locale of [context], in the time zone the [dateTime] carries. */
    @JvmStatic
    fun formatLocaleShortDateTime(context: Context, dateTime: DateTime): String {
        val format = DateFormat.getDateTimeInstance(
            DateFormat.SHORT,
            DateFormat.SHORT,
            context.resources.configuration.locales[0]
        )
        format.timeZone = dateTime.zone.toTimeZone()
        return format.format(dateTime.toDate())
    }

    /** [date] in [pattern] (a SimpleDateFormat pattern), in the device's time zone. */
    @JvmStatic
    fun formatDate(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** [dateTime] in [pattern], in the time zone it carries. */
    @JvmStatic
    fun formatDate(pattern: String, dateTime: DateTime): String = dateTime.toString(pattern, Locale.getDefault())

    @JvmStatic
    fun formatWithPattern(dateTime: DateTime, pattern: String): String = formatDate(pattern, dateTime)

    /** The time-of-day pattern of the device's 12- or 24-hour setting. */
    @JvmStatic
    fun getTimeFormatAsPerDeviceSettings(context: Context?): String =
        if (context != null && android.text.format.DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"

    /** Weekday, medium date and the time of day as the device's 12- or 24-hour setting shows it. */
    @JvmStatic
    fun getDayMediumDateShortTimePattern(context: Context?): String =
        "EEE, MMM d, " + getTimeFormatAsPerDeviceSettings(context)

    @JvmStatic
    fun formatMediumDateShortTime(context: Context?, dateTime: DateTime): String =
        formatDate(getDayMediumDateShortTimePattern(context), dateTime)

    /** How long it is from [start] to [end], in hours and minutes. */
    @JvmStatic
    fun formatDuration(end: Date, start: Date, context: Context?): String {
        val minutes = Math.max(0L, (end.time - start.time) / 60_000L)
        val format = context?.getString(R.string.time_difference_format) ?: "%1\$d h %2\$d min"
        return String.format(format, minutes / 60, minutes % 60)
    }

    /** How much later [newEnd] is than [currentEnd]. */
    @JvmStatic
    fun formatDifference(newEnd: Date, currentEnd: Date, context: Context?): String = formatDuration(newEnd, currentEnd, context)

    /** As [formatDifference]; a missing date leaves no difference. */
    @JvmStatic
    fun formatExtendedTime(newEnd: Date?, currentEnd: Date?, context: Context?): String =
        if (newEnd == null || currentEnd == null) "" else formatDifference(newEnd, currentEnd, context)

    /** The date of [date] in the device's locale and time zone, written out in full when [long]. */
    @JvmStatic
    fun formatDate(date: Date, long: Boolean): String =
        DateFormat.getDateInstance(if (long) DateFormat.LONG else DateFormat.MEDIUM).format(date)

    /** The time of [date] in the 12- or 24-hour form that the device is set to. */
    @JvmStatic
    fun formatTime(context: Context?, date: Date): String =
        if (context == null) DateFormat.getTimeInstance(DateFormat.SHORT).format(date)
        else android.text.format.DateFormat.getTimeFormat(context).format(date)
}
