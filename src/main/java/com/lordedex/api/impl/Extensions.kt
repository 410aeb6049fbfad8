/*
 * Internal helpers that convert Date to and from strings through DateUtil, move a Date into a time
 * zone with Joda-Time, wrap a coroutine Job as a Request, and turn throwables into Errors.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import kotlinx.coroutines.Job
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.ParseException
import java.util.Date
import java.util.TimeZone

internal fun Date.adjustTimeZone(timeZone: TimeZone): Date {
  return DateTime(this).toDateTime(DateTimeZone.forTimeZone(timeZone)).toDate()
}

internal fun String.convertToDateTime(): Date {
  try {
    return DateUtil.parse(this)
  }
  catch (ex: ParseException) {
    // A ParseException becomes an IllegalArgumentException whose message quotes the input; %1$s is
    // the first format argument.
    throw IllegalArgumentException(String.format("Unable to parse date-time string of \"%1\$s\".", this))
  }
}

internal fun Date.convertToDateTimeString(): String {
  return DateUtil.formatToDateTimeString(this)
}

internal fun Job.toRequest(): Request = object : Request {
  override fun cancel(mayInterruptIfRunning: Boolean) {
    // The mayInterruptIfRunning flag is not passed on, because Job.cancel takes no such flag.
    this@toRequest.cancel()
  }

  override val isCancelled: Boolean
    get() = this@toRequest.isCancelled

  override val isDone: Boolean
    get() = this@toRequest.isCompleted
}

/**
 * An Error is passed on as it is; any other throwable is wrapped in one.
 */
internal fun Throwable.toError(): Error = this as? Error ?: Error(this)
