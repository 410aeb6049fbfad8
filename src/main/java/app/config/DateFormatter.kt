package app.config

import android.content.Context
import org.joda.time.DateTime
import java.text.DateFormat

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
}
