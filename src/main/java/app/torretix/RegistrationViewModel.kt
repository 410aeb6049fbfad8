package app.torretix

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.AppConfig
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.requests.PrivacyDecisionRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.validation.PasswordRules
import com.toyotaconnected.share.R
import java.net.HttpURLConnection

/**
 * The user-info part of registration: the password rules and agreements the user info step
 * shows, and the sign-up with the request built there and the privacy decisions taken on the
 * policy step.
 */
class RegistrationViewModel(
    application: Application,
    private val lordedex: Lordedex
) : ErrorViewModel(application) {

    sealed class RegistrationEvent {
        class Navigate(val messageResId: Int) : RegistrationEvent()
        object AuthFailed : RegistrationEvent()
        class ShowMessage(val message: String) : RegistrationEvent()
        object PrivacySubmitted : RegistrationEvent()
        object Finished : RegistrationEvent()
        object Completed : RegistrationEvent()
    }

    private val eventsLiveData = MutableLiveData<RegistrationEvent>()
    val events: LiveData<RegistrationEvent> get() = eventsLiveData

    private val agreementsLiveData = MutableLiveData<Pair<List<PrivacyPolicyDocument>, List<PrivacyOption>>>()

    /** The policy documents to agree to and the privacy options to decide on, once loaded. */
    val agreements: LiveData<Pair<List<PrivacyPolicyDocument>, List<PrivacyOption>>> get() = agreementsLiveData

    private var registrationRequest: RegistrationUserInfoStepRequest? = null
    private var registrationComplete = false

    fun isBranchEnabled() = AppConfig.isBranchSDKEnabled

    /** True once the sign-up went through and the new customer is logged in. */
    fun isRegistrationComplete() = registrationComplete && lordedex.isCustomerLoggedIn()

    fun currentCustomer(): Customer? = lordedex.getLoggedInCustomer()

    /** The backend's password rules, once the settings are loaded. */
    fun passwordRules(): PasswordRules? = lordedex.getPasswordPolicy()?.let {
        PasswordRules(it.requireLowercase, it.requireUppercase, it.requireNumber, it.requireSpecial, it.lastXPasswords, it.maxChars, it.minChars)
    }

    /** Loads the tenant's policy documents and privacy options where the user agreements are enabled. */
    fun loadAgreements() {
        if (!lordedex.settings.isUserAgreementEnabled) {
            agreementsLiveData.value = Pair(emptyList(), emptyList())
            return
        }
        lordedex.getPrivacyDocumentsAndOptions({ postError(it) }) { documents, options ->
            agreementsLiveData.value = Pair(documents, options)
        }
    }

    fun analyticsData(): AnalyticsData {
        val data = AnalyticsData()
        currentCustomer()?.let { data.addEntry("customer_id", it.id) }
        return data
    }

    /**
     * Adds the decisions to the user's request and signs up. A refused authentication is told
     * apart from the other errors.
     */
    fun submitPrivacyDecisions(
        requestBuilder: RegistrationUserInfoStepRequest.Builder,
        decisions: Map<PrivacyOption, Boolean>
    ) {
        val request = requestBuilder
            .privacyDecisions(PrivacyDecisionRequest.convert(decisions))
            .build()
        registrationRequest = request
        eventsLiveData.postValue(RegistrationEvent.Navigate(R.string.progress_message_create_account))
        lordedex.signUp(getApplication(), request, { error ->
            if (error.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                eventsLiveData.postValue(RegistrationEvent.AuthFailed)
            } else {
                eventsLiveData.postValue(RegistrationEvent.ShowMessage(error.message ?: ""))
            }
        }, {
            registrationComplete = true
            eventsLiveData.postValue(RegistrationEvent.PrivacySubmitted)
        })
    }

    /** Ends the policy step: a finished sign-up is reported first, then the flow moves on. */
    fun completePrivacyStep() {
        if (isRegistrationComplete()) {
            eventsLiveData.value = RegistrationEvent.Finished
        }
        eventsLiveData.value = RegistrationEvent.Completed
    }

    /** Reloads the new customer, so the screens that read the logged-in customer see it. */
    fun onRegistrationFinished() {
        lordedex.getCustomer({ postError(it) }, { })
    }

    fun clearRegistrationData() {
        registrationRequest = null
    }

    fun resetRegistrationState() {
        registrationComplete = false
    }
}
