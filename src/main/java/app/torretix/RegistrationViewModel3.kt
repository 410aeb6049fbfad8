/*
 * Steers a registration flow across several screens by posting ScreenState values that tell the UI
 * which step, message, error or submission to handle. startRegistration fetches settings, and then
 * showCurrentStep asks the registration-flow helper for the current step. It maps that step's key
 * through stepFactories to a state carrying the step index and total step count. Submissions
 * record results in the helper and set its pending flag; resumeRegistration clears the flag and
 * shows the current step again.
 */
package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.ui.registration.identityverification.driver.IdentityVerificationData
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.RegistrationFlowHelper
import app.config.RegistrationFlowHelper.Screen.CREDIT_CARD_SCREEN
import app.config.RegistrationFlowHelper.Screen.DRIVING_LICENSE_SCREEN
import app.config.RegistrationFlowHelper.Screen.MAILING_ADDRESS_SCREEN
import app.config.RegistrationFlowHelper.Screen.MANUAL_LICENSE_CORRECTION_SCREEN
import app.config.RegistrationFlowHelper.Screen.REGISTRATION_COMPLETE
import app.config.RegistrationFlowHelper.Screen.USER_INFO_SCREEN
import app.config.RegistrationFlowHelper.Screen.VERIFICATION_SCREEN

class RegistrationViewModel3(
    application: Application,
    private val lordedex: Lordedex = Lordedex.getInstance(),
    private val registrationFlowHelper: RegistrationFlowHelper
) : ErrorViewModel(application) {

    /**
     * In each step state, stepId holds the current step's index and progress holds the helper's
     * total step count, both filled in by the factories.
     */
    sealed class ScreenState {
        object Idle : ScreenState()
        object Loading : ScreenState()
        class ShowError(val error: Error) : ScreenState()
        class ShowMessage(val resId: Int) : ScreenState()
        class SubmitUserInfo(val registrationUserInfoStepRequestBuilder: RegistrationUserInfoStepRequest.Builder, val privacyOptionList: List<PrivacyOption>) : ScreenState()
        class UserInfoStep(val stepId: Int, val progress: Int) : ScreenState()
        class VerificationStep(val stepId: Int, val progress: Int) : ScreenState()
        class DrivingLicenseStep(val stepId: Int, val progress: Int) : ScreenState()
        class ManualLicenseCorrectionStep(val stepId: Int, val progress: Int, val verificationData: IdentityVerificationData?) : ScreenState()
        class MailingAddressStep(val stepId: Int, val progress: Int) : ScreenState()
        class CreditCardStep(val stepId: Int, val progress: Int) : ScreenState()
        object RegistrationComplete : ScreenState()
    }

    //LIVEDATA
    private val stateLiveData = MutableLiveData<ScreenState>()
    val state: LiveData<ScreenState> get() = stateLiveData


    /**
     * The lambdas read the helper only when invoked, so the total count and verification data are
     * taken at display time, not when the view model is built.
     */
    private val stepFactories: HashMap<String, (Int) -> ScreenState> = hashMapOf(
        USER_INFO_SCREEN.key() to { index -> ScreenState.UserInfoStep(index, registrationFlowHelper.getTotalStepCount()) },
        VERIFICATION_SCREEN.key() to { index -> ScreenState.VerificationStep(index, registrationFlowHelper.getTotalStepCount()) },
        DRIVING_LICENSE_SCREEN.key() to { index -> ScreenState.DrivingLicenseStep(index, registrationFlowHelper.getTotalStepCount()) },
        MANUAL_LICENSE_CORRECTION_SCREEN.key() to { index -> ScreenState.ManualLicenseCorrectionStep(index, registrationFlowHelper.getTotalStepCount(), registrationFlowHelper.getIdentityVerificationData()) },
        MAILING_ADDRESS_SCREEN.key() to { index -> ScreenState.MailingAddressStep(index, registrationFlowHelper.getTotalStepCount()) },
        CREDIT_CARD_SCREEN.key() to { index -> ScreenState.CreditCardStep(index, registrationFlowHelper.getTotalStepCount()) },
        REGISTRATION_COMPLETE.key() to { _ ->
            registrationFlowHelper.markStepAsComplete(false)
            // Reached after markStepAsComplete(false) above, so showing the final screen also
            // updates the helper.
            ScreenState.RegistrationComplete
        }
    )

    /**
     * Returns AppConfig.isSecureWindowEnabled and does not consult the registration helper.
     */
    fun isRegistrationFeatureEnabled() = AppConfig.isSecureWindowEnabled

    fun hasPendingStep() = registrationFlowHelper.hasPendingStep()

    fun isVerificationRequired() = registrationFlowHelper.isVerificationRequired(getApplication())

    fun isCreditCardRequired() = registrationFlowHelper.isCreditCardRequired()

    fun isDriversLicenseRequired() = registrationFlowHelper.isDriversLicenseRequired()

    fun isManualLicenseCorrectionRequired() = registrationFlowHelper.isManualLicenseCorrectionRequired()

    /**
     * Inverted: true when the helper reports that no mailing address is required.
     */
    fun isMailingAddressComplete() = !registrationFlowHelper.isMailingAddressRequired(getApplication())

    fun setStepsPending(isSubmitting: Boolean) {
        registrationFlowHelper.setStepsPending(isSubmitting)
    }

    fun startRegistration() {
        stateLiveData.postValue(ScreenState.ShowMessage(R.string.registration_initializing_service))
        lordedex.getSettings({
            // setValue in both callbacks resets the state to Idle at once and requires the
            // callbacks to run on the main thread. On failure, the error is posted after that
            // reset.
            stateLiveData.value = ScreenState.Idle
            stateLiveData.postValue(ScreenState.ShowError(it))
        }, {
            stateLiveData.value = ScreenState.Idle
            showCurrentStep()
        })
    }

    /**
     * A step whose key has no factory posts nothing and leaves the previous state in place.
     * Example: index 2 with the credit card key posts CreditCardStep(2, total step count).
     */
    fun showCurrentStep() {
        val currentStep = registrationFlowHelper.getCurrentStep(getApplication())
        stepFactories[currentStep.key()]?.let { stateLiveData.postValue(it.invoke(currentStep.index())) }
    }

    /** Goes on with the registration after a step that left others pending. */
    fun resumeRegistration() {
        registrationFlowHelper.setStepsPending(false)
        showCurrentStep()
    }

    fun setRegistrationFlag(isSubmitting: Boolean) {
        registrationFlowHelper.setRegistrationInProgress(isSubmitting)
    }

    /**
     * Only passes the builder and privacy list back to observers; no request is made here.
     */
    fun submitUserInfo(registrationUserInfoStepRequestBuilder: RegistrationUserInfoStepRequest.Builder, privacyOptionList: List<PrivacyOption>) {
        stateLiveData.postValue(ScreenState.SubmitUserInfo(registrationUserInfoStepRequestBuilder, privacyOptionList))
    }

    /**
     * Stores the verification data, which the manual-correction factory reads later. It then marks
     * the step complete and leaves steps pending only if the helper reports more remaining.
     */
    fun submitVerification(identityVerificationData: IdentityVerificationData?) {
        registrationFlowHelper.setIdentityVerificationData(identityVerificationData)
        registrationFlowHelper.markStepAsComplete(true)
        registrationFlowHelper.setStepsPending(registrationFlowHelper.hasRemainingSteps())
    }

    fun clearState() {
        // Posts Loading, replacing whatever state observers last received.
        stateLiveData.postValue(ScreenState.Loading)
    }
}
