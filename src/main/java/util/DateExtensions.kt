package util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** This date in [pattern], in the device's time zone. */
fun Date.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

/** The minute within its hour, 0 to 59. */
fun Date.minuteOfHour(): Int = Calendar.getInstance().apply { time = this@minuteOfHour }.get(Calendar.MINUTE)

/** The start of this date's hour. */
fun Date.startOfHour(): Date = Calendar.getInstance().apply {
    time = this@startOfHour
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time
