package app.config

import android.content.Context
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.reservationcriteria.ReservationSteps
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.ui.registration.identityverification.driver.IdentityVerificationData

/**
 * Works out which registration step the customer is at, from the reservation steps the backend
 * reports for the current profile (or, before they are loaded, from the logged-in customer), and
 * keeps the state of the flow in progress: the scanned licence data, whether the licence scan step
 * was done, whether steps are pending, and whether an expired licence is still to be replaced (its
 * licence step comes back until the new one is saved).
 */
class RegistrationFlowHelper private constructor(
    private val lordedex: Lordedex,
    private val profileModeManager: ProfileModeManager
) {
    /** The registration screens in the order they are shown. */
    enum class Screen {
        USER_INFO_SCREEN,
        VERIFICATION_SCREEN,
        DRIVING_LICENSE_SCREEN,
        MANUAL_LICENSE_CORRECTION_SCREEN,
        MAILING_ADDRESS_SCREEN,
        CREDIT_CARD_SCREEN,
        REGISTRATION_COMPLETE;

        fun key(): String = name

        /** The step's number as the customer counts it, from 1; the licence correction takes the licence step's. */
        fun index(): Int = if (this < MANUAL_LICENSE_CORRECTION_SCREEN) ordinal + 1 else ordinal
    }

    private var reservationSteps: ReservationSteps? = null
    private var identityVerificationData: IdentityVerificationData? = null
    private var licenseStepComplete = false
    private var stepsPending = false
    private var registrationInProgress = false
    private var licenseUpdatePending = true

    private val customer: Customer?
        get() = lordedex.getLoggedInCustomer()

    private val hasLicense: Boolean
        get() = reservationSteps?.hasLicense ?: (customer?.driversLicense != null)

    fun isIdentityVerificationEnabled(): Boolean = lordedex.settings.isIdentityVerificationRequired

    fun getTotalStepCount(): Int = Screen.CREDIT_CARD_SCREEN.index()

    fun getIdentityVerificationData(): IdentityVerificationData? = identityVerificationData

    fun setIdentityVerificationData(data: IdentityVerificationData?) {
        identityVerificationData = data
    }

    /** Marks the licence scan step as done (true) or not done (false). */
    fun markStepAsComplete(complete: Boolean) {
        licenseStepComplete = complete
    }

    fun hasPendingStep(): Boolean = stepsPending

    fun setStepsPending(pending: Boolean) {
        stepsPending = pending
    }

    fun setRegistrationInProgress(inProgress: Boolean) {
        registrationInProgress = inProgress
    }

    fun isVerificationRequired(context: Context): Boolean =
        !(reservationSteps?.isVerified ?: customer?.verified ?: false)

    /** An expired licence that the customer has not replaced yet. */
    fun isLicenseUpdatePending(): Boolean = licenseUpdatePending

    fun setLicenseUpdatePending(pending: Boolean) {
        licenseUpdatePending = pending
    }

    private val licenseNeeded: Boolean
        get() = !hasLicense || (licenseUpdatePending && customer?.licenseHasExpired == true)

    fun isDriversLicenseRequired(): Boolean = licenseNeeded && !licenseStepComplete

    fun isManualLicenseCorrectionRequired(): Boolean = licenseNeeded && licenseStepComplete

    fun isMailingAddressRequired(context: Context): Boolean =
        reservationSteps?.mailingAddressRequired ?: customer?.mailingAddressDisplay.isNullOrEmpty()

    fun isCreditCardRequired(): Boolean =
        !(reservationSteps?.hasValidCreditCard ?: profileModeManager.hasPaymentMethod)

    /** Whether the customer manages their own payment cards: not while their business pays later (deferred). */
    fun allowsPaymentEdits(): Boolean = !profileModeManager.isDeferredPaymentEnabled

    /** True while a step after the licence scan is still to be done. */
    fun hasRemainingSteps(): Boolean =
        isManualLicenseCorrectionRequired() || isCreditCardRequired() ||
            (reservationSteps?.mailingAddressRequired ?: customer?.mailingAddressDisplay.isNullOrEmpty())

    fun getCurrentStep(context: Context): Screen = when {
        customer == null -> Screen.USER_INFO_SCREEN
        isVerificationRequired(context) -> Screen.VERIFICATION_SCREEN
        isDriversLicenseRequired() -> Screen.DRIVING_LICENSE_SCREEN
        isManualLicenseCorrectionRequired() -> Screen.MANUAL_LICENSE_CORRECTION_SCREEN
        isMailingAddressRequired(context) -> Screen.MAILING_ADDRESS_SCREEN
        isCreditCardRequired() -> Screen.CREDIT_CARD_SCREEN
        else -> Screen.REGISTRATION_COMPLETE
    }

    /** Forgets the loaded reservation steps and the pending flag. */
    fun resetSteps() {
        reservationSteps = null
        stepsPending = false
    }

    /** Loads the reservation steps of the current profile. */
    fun createReservationSteps(context: Context, onError: (Error) -> Unit, onSuccess: () -> Unit) {
        lordedex.getReservationSteps(onError) { steps ->
            val mode = if (profileModeManager.isBusinessProfile) Customer.ProfileMode.BUSINESS else Customer.ProfileMode.PERSONAL
            reservationSteps = steps[mode]
            stepsPending = getCurrentStep(context) != Screen.REGISTRATION_COMPLETE
            onSuccess()
        }
    }

    companion object {
        @Volatile
        private var instance: RegistrationFlowHelper? = null

        /** The one helper of the app, so every screen of the flow sees the same state. */
        @JvmStatic
        fun getInstance(lordedex: Lordedex, profileModeManager: ProfileModeManager): RegistrationFlowHelper =
            instance ?: synchronized(this) {
                instance ?: RegistrationFlowHelper(lordedex, profileModeManager).also { instance = it }
            }
    }
}
