package app.dates

import com.lordedex.api.impl.responses.Service
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date conversions for the rental screens. */
object DateUtils {

    /** The same instant as [date], seen in [timeZone]. */
    @JvmStatic
    fun toDateTime(date: Date, timeZone: TimeZone): DateTime {
        return DateTime(date, DateTimeZone.forTimeZone(timeZone))
    }

    @JvmStatic
    fun toDateTime(date: Date): DateTime = DateTime(date)

    @JvmStatic
    fun toDate(dateTime: DateTime): Date = dateTime.toDate()

    /** Whether both dates fall on the same calendar day in the device's time zone. */
    @JvmStatic
    fun isSameDay(first: Date, second: Date): Boolean {
        val a = Calendar.getInstance().apply { time = first }
        val b = Calendar.getInstance().apply { time = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    /** Each time in [format] (a SimpleDateFormat pattern), in the time zone it carries. */
    @JvmStatic
    fun formatTimes(dateTimes: List<DateTime>, format: String): Array<String> =
        dateTimes.map { it.toString(format, Locale.getDefault()) }.toTypedArray()

    @JvmStatic
    fun toDisplayStrings(dateTimes: List<DateTime>, format: String): Array<String> = formatTimes(dateTimes, format)

    /** [date] in [pattern], in the time zone of [service] (the device's when it names none). */
    @JvmStatic
    fun formatDate(date: Date, service: Service?, pattern: String): String {
        val formatter = SimpleDateFormat(pattern, Locale.getDefault())
        service?.timeZone?.let { formatter.timeZone = TimeZone.getTimeZone(it) }
        return formatter.format(date)
    }

    @JvmStatic
    fun formatEndTime(date: Date, service: Service?, pattern: String): String = formatDate(date, service, pattern)

    @JvmStatic
    fun formatRentalEndTime(date: Date, service: Service, pattern: String): String = formatDate(date, service, pattern)

    /** As [formatDate]; no date gives an empty text. */
    @JvmStatic
    fun formatEndText(date: Date?, service: Service?, pattern: String): String =
        date?.let { formatDate(it, service, pattern) } ?: ""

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

/** Each time in [format], as the pickers show them. */
fun List<DateTime>.toFormattedTimes(format: String): Array<String> = DateUtils.formatTimes(this, format)
