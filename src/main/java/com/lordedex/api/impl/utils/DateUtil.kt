package com.lordedex.api.impl.utils

import com.google.gson.internal.bind.util.ISO8601Utils
import com.lordedex.api.impl.convertToDateTime
import java.text.ParsePosition
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object DateUtil {

    /**
     * Setting the time does not change the calendar's zone, so this returns the device default
     * zone for any date.
     */
    private fun extractTimeZone(date: Date): TimeZone = Calendar.getInstance().run {
        time = date; timeZone
    }

    /**
     * Converts a list of date time strings to dates.
     *
     * @return parsed dates.
     */
    fun List<String>.convertToDateTime(): List<Date> = mutableListOf<Date>().also { dateTimeCollection ->
        if (this.isNotEmpty()) {
            this.forEach {
                dateTimeCollection += it.convertToDateTime()
            }
        }
    }.toList()

    fun formatToDateString(date: Date): String = formatToDateTimeString(date).run {
        // keeps only the date part, before the 'T' separator
        substring(startIndex = 0, endIndex = indexOf('T'))
    }

    /**
     * Output carries the device zone offset and whole seconds unless enableMillisPrecision is
     * true.
     */
    fun formatToDateTimeString(date: Date, enableMillisPrecision: Boolean = false): String = ISO8601Utils.format(date, enableMillisPrecision, extractTimeZone(date))

    /**
     * Returns the current time in UTC as an ISO 8601 string.
     */
    fun getCurrentTimeInUtcFormat(): String = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC"))).toString()

    /**
     * Parses a string of the date and time as defined by ISO 8601 and represents it as a
     * java date.
     *
     * @param dateTimeString Date string
     * @return java date
     */
    fun parse(dateTimeString: String): Date {
        // Malformed input throws ParseException rather than returning null.
        val date = ISO8601Utils.parse(dateTimeString, ParsePosition(0))
        return date
    }

}
