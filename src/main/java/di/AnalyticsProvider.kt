package di

import android.app.Activity
import android.app.Application
import android.content.Context
import com.lordedex.api.data.verification.IdentityVerificationAnalyticsImpl
import com.lordedex.api.domain.verification.IdentityVerificationAnalytics
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.fragment.RegistrationPaymentFragment
import driverlicense.DriverLicenseViewModel

/** The analytics parts of the identity screens, and the view models built on them, for an activity's screens. */
class AnalyticsProvider private constructor(private val application: Application) {

    fun builder() = Builder()

    inner class Builder {
        private var activity: Activity? = null

        fun module(activity: Activity) = apply { this.activity = activity }

        fun build() = Component(activity?.application ?: application)
    }

    class Component(private val application: Application) {

        fun identityVerificationAnalytics(): IdentityVerificationAnalytics = IdentityVerificationAnalyticsImpl()

        fun driverLicenseViewModel() = DriverLicenseViewModel(application, Lordedex.getInstance())

        /** The payment step holds no parts of this component to fill in. */
        @Suppress("UNUSED_PARAMETER")
        fun inject(fragment: RegistrationPaymentFragment) = Unit
    }

    companion object {
        fun getInstance(context: Context) = AnalyticsProvider(context.applicationContext as Application)

        /** The component of [activity]'s screens. */
        fun from(activity: Activity): Component = getInstance(activity).builder().module(activity).build()
    }
}
