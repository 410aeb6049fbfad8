package com.lordedex.api.impl.utils.date

import java.util.Date

/**
 * Gives the current date; replaceable where a fixed clock is needed.
 */
open class DateProvider {
    open fun currentDate(): Date = Date()
}
