package app.config

import android.content.Context
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import java.text.DateFormat
import java.util.Date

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
