/*
 * Pins the default time zone to UTC for one test and restores the device zone in finally, so later
 * tests keep their zone even when an assertion fails.
 */
package com.lordedex.api

import com.lordedex.api.impl.convertToDateTime
import com.lordedex.api.impl.convertToDateTimeString
import com.lordedex.api.impl.utils.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.Date
import java.util.TimeZone

/** ISO 8601 strings to dates and back, in the device's zone. */
class DateConversionTest {
    @Test fun convertsIsoStringsAndDates() {
        val deviceZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            val date = "2024-03-05T10:15:30Z".convertToDateTime()
            assertEquals(1709633730000L, date.time)
            assertEquals("2024-03-05T10:15:30Z", date.convertToDateTimeString())
            assertEquals("2024-03-05", DateUtil.formatToDateString(date))
            // 12:15:30+01:00 is 11:15:30 UTC, one hour (3,600,000 ms) after the first string, so
            // the offset is applied rather than dropped.
            assertEquals(
                listOf(date, Date(1709633730000L + 3_600_000L)),
                with(DateUtil) { listOf("2024-03-05T10:15:30Z", "2024-03-05T12:15:30+01:00").convertToDateTime() }
            )
            // Unparseable text throws IllegalArgumentException instead of returning a value.
            assertThrows(IllegalArgumentException::class.java) { "not a date".convertToDateTime() }
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }
}
