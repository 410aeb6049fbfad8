package app.config

import android.content.Context
import org.joda.time.DateTime
import java.text.DateFormat
import java.util.Date

/** Formats dates and times for display in the user's locale. */
object DateFormatter {

    /** [date] as the customer types dates (the locale's numeric pattern, or its long one when [long]). */
    @JvmStatic
    fun format(date: java.util.Date, long: Boolean): String =
        java.text.SimpleDateFormat(util.AppDateUtils.getLocalPattern(long), java.util.Locale.getDefault()).format(date)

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
