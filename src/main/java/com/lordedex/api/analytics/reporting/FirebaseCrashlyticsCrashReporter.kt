/*
 * Forwards crash-reporting calls to the Firebase Crashlytics singleton, fetched again on every
 * call: log lines, recorded exceptions, the previous-run crash flag and the user id.
 */
package com.lordedex.api.analytics.reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

class FirebaseCrashlyticsCrashReporter : CrashReporter {

    override fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    override val crashOccurrenceInfo: Boolean
        get() = FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()

    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     * A null id goes through clearCustomerId, so the previously set user id does not stay attached
     * to later reports.
     */
    override fun setCustomerId(customerId: Long?) {
        if (customerId != null) {
            FirebaseCrashlytics.getInstance().setUserId(customerId.toString())
        } else {
            clearCustomerId()
        }
    }

    override fun clearCustomerId() {
        FirebaseCrashlytics.getInstance().setUserId("")
    }

}
