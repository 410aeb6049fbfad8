package com.lordedex.api.analytics.reporting

/**
 * Reports log lines and exceptions to the crash-reporting service, tagged with the customer id.
 */
interface CrashReporter {
    fun log(message: String)

    /** True when the previous app run ended in a crash. */
    val crashOccurrenceInfo: Boolean

    fun logException(throwable: Throwable)
    fun setCustomerId(customerId: Long?)
    fun clearCustomerId()

    companion object {
        private val reporter: CrashReporter by lazy { FirebaseCrashlyticsCrashReporter() }

        fun getInstance(): CrashReporter = reporter
    }
}
