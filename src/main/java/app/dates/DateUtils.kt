package app.dates

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Date
import java.util.TimeZone

/** Date conversions for the rental screens. */
object DateUtils {

    /** The same instant as [date], seen in [timeZone]. */
    @JvmStatic
    fun toDateTime(date: Date, timeZone: TimeZone): DateTime {
        return DateTime(date, DateTimeZone.forTimeZone(timeZone))
    }
}
