/*
 * Drives the login screen through one ViewState stream and the device-code step through a separate
 * loginResult stream. signIn stops at once when offline. Otherwise it remembers the e-mail, shows
 * progress and calls lordedex.login, and each callback first sends Done and then the outcome. A
 * two-factor-required failure becomes Pending, after which continueLogin moves on to the code
 * entry, where submitCode and resendCode report only to loginResult. storeSession can persist the
 * e-mail only after signIn has set it and before resetFields clears it.
 */
package app.torretix

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.AppConfig
import app.config.ApplicationHelper
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.toyotaconnected.share.R
import login.LoginResult

/**
 * Logging in with e-mail and password, and the device verification (multi-factor code) that the
 * backend may ask for before it lets a new device in.
 */
class LoginViewModel(
    application: Application,
    private val lordedex: Lordedex
) : AndroidViewModel(application) {

    /**
     * Values are set on the main thread one after another. Observers that are not active when two
     * arrive in a row see only the later one, such as Success after Done.
     */
    sealed class ViewState {
        class Message(val message: Int) : ViewState()
        object Done : ViewState()
        class ApiError(val error: Error, val details: String?) : ViewState()
        object Success : ViewState()
        object Pending : ViewState()
        object Refresh : ViewState()
        object Offline : ViewState()
        object Navigate : ViewState()
        object ShowPasswordReset : ViewState()
        object Idle : ViewState()
    }

    private val state = MutableLiveData<ViewState>()
    /**
     * This is kept apart from state so that the results of verifying a code don't mix with the
     * states of the login itself.
     */
    private val result = MutableLiveData<LoginResult>()
    /**
     * This is null until signIn passes the offline check, and again after resetFields, so
     * storeSession saves nothing then.
     */
    private var email: String? = null

    fun stateLiveData(): LiveData<ViewState> = state

    val loginResult: LiveData<LoginResult> get() = result

    val customer: Customer? get() = lordedex.getLoggedInCustomer()

    fun isSecureScreen(): Boolean = AppConfig.isSecureWindowEnabled

    /** An agency build logs in to the agency's own backend. */
    fun isAgencyLogin(): Boolean = AppConfig.hasConfigLoaded

    /**
     * Web registration counts as enabled only when the settings give a URL that is neither null
     * nor empty.
     */
    fun isWebRegistrationEnabled(): Boolean = !lordedex.settings.webUserRegistrationUrl.isNullOrEmpty()

    fun onForgotPasswordClicked() {
        state.value = ViewState.ShowPasswordReset
    }

    fun onSignUpClicked() {
        state.value = ViewState.Idle
    }

    /** Logs in; a device the backend doesn't know yet leaves the login pending its code. */
    fun signIn(email: String, password: String) {
        // This runs before anything else, so an offline attempt neither remembers the e-mail nor
        // shows progress.
        if (Lordedex.isOffline()) {
            state.value = ViewState.Offline
            return
        }
        // The e-mail is stored before the request goes out, so storeSession can save it once the
        // login succeeds.
        this.email = email
        state.value = ViewState.Message(R.string.progress_loading_title)
        lordedex.login(getApplication(), email, password, { error ->
            state.value = ViewState.Done
            val cause = error.throwable
            // Only an SdkException carrying the two-factor code counts as pending. Every other
            // error, including an SdkException with another code, is shown as an ApiError with no
            // details.
            if (cause is SdkException && cause.errorCode == SdkErrorCode.TWO_FACTOR_AUTHENTICATION_REQUIRED) {
                state.value = ViewState.Pending
            } else {
                state.value = ViewState.ApiError(error, null)
            }
        }) {
            state.value = ViewState.Done
            state.value = ViewState.Success
        }
    }

    /** Remembers the e-mail of the account that logged in on this device. */
    fun storeSession() {
        // The value is written under KEY_LOGIN_EMAIL through ApplicationHelper.
        email?.let { ApplicationHelper.getInstance(getApplication()).setString(KEY_LOGIN_EMAIL, it) }
    }

    fun resetFields() {
        email = null
    }

    fun finishLogin() {
        state.value = ViewState.Refresh
    }

    /** The login waits for the device's verification code. */
    fun continueLogin() {
        state.value = ViewState.Navigate
    }

    fun submitCode(context: Context, code: String) {
        // The error is passed twice, once as the error itself and once as its message.
        lordedex.verifyUserDevice(context, code, { result.value = LoginResult.Error(it, it.message) }) {
            result.value = LoginResult.Success
        }
    }

    fun resendCode(context: Context) {
        // The success callback is empty, so a resent code changes no state and only a failure
        // reaches loginResult.
        lordedex.resendMfaCode(context, { result.value = LoginResult.Error(it, it.message) }) {}
    }

    companion object {
        const val KEY_LOGIN_EMAIL = "login_email"
    }
}
