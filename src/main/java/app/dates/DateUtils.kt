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

    /**
     * [date] moved so that, formatted in the device's time zone, it shows the wall-clock time it
     * has in [timeZone].
     */
    @JvmStatic
    fun convertToZone(date: Date, timeZone: TimeZone): Date {
        val offset = timeZone.getOffset(date.time) - TimeZone.getDefault().getOffset(date.time)
        return Date(date.time + offset)
    }

    /** As [convertToZone] for the zone named [timeZoneId]; an unknown or missing one is UTC. */
    @JvmStatic
    fun convertToZone(date: Date, timeZoneId: String?): Date =
        convertToZone(date, TimeZone.getTimeZone(timeZoneId ?: "UTC"))
}
