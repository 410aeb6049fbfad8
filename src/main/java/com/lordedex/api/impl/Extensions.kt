package com.lordedex.api.impl

import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Request
import kotlinx.coroutines.e2_2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.ParseException
import java.util.Date
import java.util.TimeZone

internal fun Date.adjustTimeZone(timeZone: TimeZone): Date {
  return DateTime(this).toDateTime(DateTimeZone.forTimeZone(timeZone)).toDate()
}

internal fun String.convertToDateTime(): Date {
  // Only ParseException is rewrapped, with the input in the message; other exceptions from
  // DateUtil propagate unchanged.
  try {
    return DateUtil.parse(this)
  }
  catch (ex: ParseException) {
    throw IllegalArgumentException(String.format("Unable to parse date-time string of \"%1\$s\".", this))
  }
}

internal fun Date.convertToDateTimeString(): String {
  return DateUtil.formatToDateTimeString(this)
}

internal fun e2_2.toRequest(): Request = object : Request {
  override fun cancel(mayInterruptIfRunning: Boolean) {
    cancel(mayInterruptIfRunning)
  }

  override fun isCancelled(): Boolean {
    return isCancelled
  }

  override fun isDone(): Boolean {
    return j()
  }
}
